/*
 * Binds a NonLinearAds element: the inline NonLinear entries, which are required, and an optional
 * TrackingEvents list, null when absent. The getters return the lists themselves.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
class NonLinearAds extends Model {
    private static final long serialVersionUID = 1L;

    @ElementList(entry = "NonLinear", inline = true)
    private ArrayList<NonLinear> nonLinearAds;
    
    @ElementList(name = "TrackingEvents", required = false)
    private ArrayList<Tracking> trackings;

    public List<NonLinear> getNonLinearAds() {
        return nonLinearAds;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }
}
