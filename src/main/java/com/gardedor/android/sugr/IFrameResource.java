/*
 * Resource subtype bound to IFrameResource elements; adds no fields.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Root;

@Root(strict = false)
class IFrameResource extends Resource {
	
	private static final long serialVersionUID = 1L;
}
