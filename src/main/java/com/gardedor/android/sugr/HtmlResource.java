/*
 * Resource subtype bound to HTMLResource elements; adds no fields.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Root;

@Root(name = "HTMLResource", strict = false)
public class HtmlResource extends Resource {

	private static final long serialVersionUID = 1L;
}
