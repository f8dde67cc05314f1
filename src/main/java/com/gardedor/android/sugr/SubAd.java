package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

abstract class SubAd extends Model {
    private static final long serialVersionUID = 1L;

    /**
     * AdSystem and Creatives are required. Impressions and error URIs are optional and stay empty
     * when absent, so the Wrapper merge can add to them.
     */
    @Element(name = "AdSystem")
    private AdSystem adSystem;

    @ElementList(entry = "Impression", inline = true, required = false)
    private ArrayList<Impression> impressions = new ArrayList<Impression>();

    @ElementList(name = "Creatives")
    private ArrayList<Creative> creatives;

    @ElementList(entry = "Error", inline = true, required = false, empty = false)
    private ArrayList<String> errorUris = new ArrayList<String>();

    public AdSystem getAdSystem() {
        return adSystem;
    }

    public List<Impression> getImpressions() {
        return impressions;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }

    /**
     * Empty when the ad names no error URI.
     */
    public List<String> getErrorUri() {
        return errorUris;
    }
}
