/*
 * Maps an AdSystem element: its text becomes name, and the optional version attribute stays null
 * when absent; strict mode is left at Simple XML's default here.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
class AdSystem extends Model {
	
	private static final long serialVersionUID = 1L;
	
	@Attribute(required = false)
	private String version;
	
	@Text
	private String name;
	
	/* Accessors */
	public String getVersion() { return version; }
	public String getName() { return name; }
}
