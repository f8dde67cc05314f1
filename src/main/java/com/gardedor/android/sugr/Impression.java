/*
 * Maps an Impression element: its text becomes uri and the optional id attribute stays null when
 * absent.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
class Impression extends Model {
	
	private static final long serialVersionUID = 1L;
	
	@Attribute(required = false) private String id;
	@Text private String uri;

	/* Accessors */
	public String getId() { return id; }
	public String getUri() { return uri; }
}
