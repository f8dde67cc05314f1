/*
 * Maps an Ad element to an id, an optional sequence and an InLine or Wrapper child, ignoring
 * unmapped content as strict is false; getSubAd returns the InLine when present, else the Wrapper,
 * and null if neither exists.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Ad", strict = false)
class Ad extends Model {
	
	private static final long serialVersionUID = 1L;
	@Attribute private String id;
	@Attribute(required = false) private int sequence;
	@Element(name = "InLine", required = false) private InLine inline;
	@Element(name = "Wrapper", required = false) private Wrapper wrapper;
	
	/* Accessor */
	public String getId() { return id; }
	public int getSequence() { return sequence; }
	public InLine getInLine() { return inline; }
	public Wrapper getWrapper() { return wrapper;}
	
	/* Provide access to either InLine or Wrapper elements */
	SubAd getSubAd() { return (inline == null) ? wrapper : inline; }
}
