/*
 * Holds the key-to-value pairs of an AdParameters element; AdParameterConverter builds the map
 * from a query string or from child elements.
 */
package com.gardedor.android.sugr;

import java.util.Map;

import org.simpleframework.xml.Root;

@Root(strict = false)
class AdParameters extends Model {
	
	private static final long serialVersionUID = 1L;
	
	boolean xmlEncoded;
	Map<String, String> map;
	
	/* Accessors */
	public boolean getXmlEncoded() { return xmlEncoded; }
	public Map<String, String> getValue() { return map; }
}
