/*
 * Maps an Icon element: its placement and size attributes, optional timing and API attributes, one
 * resource of three kinds, click URIs and a view-tracking URI.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

@Root(strict = false)
class Icon extends Model {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These five attributes are required; an Icon missing any of them fails to read. Positions
	 * stay strings as written, not numbers.
	 */
	@Attribute private String program;
	@Attribute private int height;
	@Attribute private int width;
	@Attribute private String xPosition;
	@Attribute private String yPosition;
	@Attribute(required = false) private String apiFramework;
	/**
	 * offset and duration are kept as raw strings and are not parsed here.
	 */
	@Attribute(required = false) private String offset;
	@Attribute(required = false) private String duration;
	
	@Element(name = "IconClicks", required = false) private IconClicks iconClicks;
	@Element(name = "IconViewTracking", required = false) private String iconViewTracking;
	
	/**
	 * Whichever of the three resource elements is present is read as its matching Resource
	 * subtype; null when none is.
	 */
	@ElementUnion({@Element(name = "StaticResource", type = StaticResource.class, required = false), 
		@Element(name = "IFrameResource", type = IFrameResource.class, required = false), 
		@Element(name = "HTMLResource", type = HtmlResource.class, required = false)})
	private Resource resource;
	
	/* Accessors */
	public String getProgram() { return program; }
	public int getHeight() { return height; }
	public int getWidth() { return width; }
	public String getXPosition() { return xPosition; }
	public String getYPosition() { return yPosition; }
	public String getApiFramework() { return apiFramework; }
	public String getOffset() { return offset; }
	public String getDuration() { return duration; }
	public Resource getResource() { return resource; }
	public IconClicks getIconClicks() { return iconClicks; }
	public String getIconViewTracking() { return iconViewTracking; }
}
