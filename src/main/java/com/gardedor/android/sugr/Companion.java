/*
 * Maps a Companion element read with Simple XML: its size and optional attributes, the resources
 * to show, alt text, click-through and click-tracking URIs, tracking events and ad parameters.
 * strict=false lets unmapped children and attributes pass; getters return the parsed fields
 * directly, so unfilled object fields come back null.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(strict = false)
class Companion extends Model {

    private static final long serialVersionUID = 1L;
    
    /**
     * width and height are required, so a Companion missing either fails to read.
     */
    @Attribute private int width;
    @Attribute private int height;
    @Attribute(required = false) private String id;
    /**
     * Optional int attributes stay 0 when absent, so 0 and missing look the same.
     */
    @Attribute(required = false) private int assetWidth;
    @Attribute(required = false) private int assetHeight;
    @Attribute(required = false) private String apiFramework;
    @Attribute(required = false) private String adSlotID;
    /**
     * Kept as the raw attribute string, not parsed as a boolean.
     */
    @Attribute(required = false) private String required;

    /**
     * StaticResource, IFrameResource and HTMLResource children, in any mix, go into one list, each
     * as its own Resource subtype; with none the list stays null.
     */
    @ElementListUnion({
        @ElementList(type = StaticResource.class, entry = "StaticResource", inline = true, required = false),
        @ElementList(type = IFrameResource.class, entry = "IFrameResource", inline = true, required = false),
        @ElementList(type = HtmlResource.class, entry = "HTMLResource", inline = true, required= false) })
    private ArrayList<Resource> resources;
    
    @Element(name = "AltText", required = false) private String altText;
    @Element(name = "CompanionClickThrough", required = false) private Click companionClickThrough;
    @Element(name = "CompanionClickTracking", required = false) private Click companionClickTracking;
    /**
     * Read from a TrackingEvents wrapper element; null when that element is absent.
     */
    @ElementList(name = "TrackingEvents", required = false) private List<Tracking> trackingEvents;
    @Element(name = "AdParameters", required = false) private AdParameters adParams;

    /* Accessors */
    public int getWidth() { return width; }
	public int getHeight() { return height; }
	public String getId() { return id; }
	public int getAssetWidth() { return assetWidth; }
	public int getAssetHeight() { return assetHeight; }
	public String getApiFramework() { return apiFramework; }
	public String getAdSlotId() { return adSlotID; }
	public String getRequired() { return required; }
	public List<Resource> getResources() { return resources; }
	public String getAltText() { return altText; }
	public Click getCompanionClickThrough() { return companionClickThrough; }
	public Click getCompanionClickTracking() { return companionClickTracking; }
	public List<Tracking> getTrackingEvents() { return trackingEvents; }
	public AdParameters getAdParameters() { return adParams; }
}
