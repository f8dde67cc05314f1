/*
 * Adds the required creativeType attribute to a resource, whose text is inherited from Resource as
 * the URI.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
class StaticResource extends Resource {
    private static final long serialVersionUID = 1L;

    @Attribute
    private String creativeType;

    public String getCreativeType() {
        return creativeType;
    }
}
