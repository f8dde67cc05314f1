package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class VideoClicks extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Each list is empty, not null, when its entry type is absent, so the Wrapper merge and callers
     * can add to it and iterate it.
     */
    @ElementList(entry = "ClickThrough", inline = true, empty = false, required = false)
    private ArrayList<Click> clickThroughs = new ArrayList<Click>();

    public List<Click> getClickThroughs() {
        return clickThroughs;
    }

    @ElementList(entry = "ClickTracking", inline = true, empty = false, required = false)
    private ArrayList<Click> clickTrackings = new ArrayList<Click>();

    public List<Click> getClickTrackings() {
        return clickTrackings;
    }

    @ElementList(entry = "CustomClick", inline = true, empty = false, required = false)
    private ArrayList<Click> customClicks = new ArrayList<Click>();

    public List<Click> getCustomClicks() {
        return customClicks;
    }
}
