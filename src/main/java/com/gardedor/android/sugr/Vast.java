package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class Vast extends Model {

    private static final long serialVersionUID = 1L;

    @Attribute
    private String version;

    /**
     * The Ad children appear inline. The list is empty when the document has none, so callers must
     * check for that.
     */
    @ElementList(inline = true, empty = false, required = false)
    private ArrayList<Ad> ads;

    public String getVersion() {
        return version;
    }

    public List<Ad> getAds() {
        return ads;
    }
}
