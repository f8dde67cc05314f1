/*
 * Wrapper ad read from XML: everything a SubAd holds, plus the required VASTAdTagURI, the address
 * fetched to resolve the wrapper.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Wrapper extends SubAd {

    private static final long serialVersionUID = 1L;

    @Element(name = "VASTAdTagURI")
    private String vastAdTagUri;

    public String getVastAdTagUri() {
        return vastAdTagUri;
    }
}
