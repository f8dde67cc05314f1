/*
 * Shared base for creative resources; the element's optional text becomes the URI that getUri
 * returns.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Text;

abstract class Resource extends Model {
    private static final long serialVersionUID = 1L;

    @Text(required = false)
    private String uri;

    public String getUri() {
        return uri;
    }
}
