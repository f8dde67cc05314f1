/*
 * Collects each Companion directly under CompanionAds into one list, null when there is none, and
 * keeps the optional required attribute as a raw string rather than a boolean.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class CompanionAds extends Model {

    private static final long serialVersionUID = 1L;
    
    @Attribute(required = false) private String required;
    @ElementList(empty = true, entry = "Companion", inline = true, required = false) private ArrayList<Companion> companions;

    /* Accessors */
    public List<Companion> getCompanions() { return companions; }
    public String getRequired() { return required; }
}
