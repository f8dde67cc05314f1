/*
 * Simple XML mapping of one Tracking element: the required event attribute, an optional offset
 * attribute that has no getter, and the element text taken as the URI.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class Tracking extends Model {

    private static final long serialVersionUID = 1L;

    @Attribute
    private String event;

    @Attribute(required = false)
    private String offset;

    @Text
    private String uri;

    public String getEvent() {
        return event;
    }

    public String getUri() {
        return uri;
    }
}
