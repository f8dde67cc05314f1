package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class VideoClicks extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Each list is null, not empty, when its entry type is absent; both the Wrapper merge and
     * callers depend on that.
     */
    @ElementList(entry = "ClickThrough", inline = true, empty = false, required = false)
    private ArrayList<Click> clickThroughs;

    public List<Click> getClickThroughs() {
        return clickThroughs;
    }

    @ElementList(entry = "ClickTracking", inline = true, empty = false, required = false)
    private ArrayList<Click> clickTrackings;

    public List<Click> getClickTrackings() {
        return clickTrackings;
    }

    @ElementList(entry = "CustomClick", inline = true, empty = false, required = false)
    private ArrayList<Click> customClicks;

    public List<Click> getCustomClicks() {
        return customClicks;
    }
}
