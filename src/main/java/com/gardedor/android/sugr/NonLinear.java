/*
 * Binds one NonLinear element of an ad response with Simple XML and exposes it through getters:
 * its size, optional expanded size, behaviour flags, ad parameters, click elements and creative
 * resources. Width and height are required, and every other attribute and element is optional.
 * Absent ints read as 0, absent booleans as false and absent objects as null. The non-strict root
 * skips elements not mapped here.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * <NonLinear> and element of <NonLinearAds>.
 */
@Root(strict=false)
public class NonLinear extends Model {
    private static final long serialVersionUID = 1L;

    @Attribute
    private int width;

    @Attribute
    private int height;

    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private int expandedWidth;

    @Attribute(required = false)
    private int expandedHeight;

    @Attribute(required = false)
    private boolean scalable;

    @Attribute(name = "maintainAspectRatio", required = false)
    private boolean maintainAspectRatio;

    /**
     * Kept as the raw attribute string; nothing in this class parses it into a duration.
     */
    @Attribute(required = false)
    private String minSuggestedDuration;

    @Attribute(required = false)
    private String apiFramework;
    
    @Element(name="AdParameters", required=false)
    private AdParameters adParams;

    /**
     * Static, IFrame and HTML resource elements, each repeated inline, are collected in document
     * order into one list whose entry type follows the element name. No default list is set, so
     * with no resource element getResources may return null.
     */
    @ElementListUnion({
		@ElementList(entry = "StaticResource", type = StaticResource.class, inline = true, required = false),
		@ElementList(entry = "IFrameResource", type = IFrameResource.class, inline = true, required = false),
		@ElementList(entry = "HTMLResource", type = HtmlResource.class, inline = true, required = false) })

    private ArrayList<Resource> resources;
    
    @Element(name = "NonLinearClickThrough", required = false)
    private Click clickThrough;
    
    @Element(name = "NonLinearClickTracking", required = false)
    private Click clickTracking;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public boolean getScalable() {
        return scalable;
    }

    public boolean getMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public String getMinSuggestedDuration() {
        return minSuggestedDuration;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public List<Resource> getResources() {
        return resources;
    }
    
    public Click getClickThrough() {
    	return clickThrough;
    }
    
    public Click getClickTracking() {
    	return clickTracking;
    }
    
    public AdParameters getAdParameters() {
        return adParams;
    }
}
