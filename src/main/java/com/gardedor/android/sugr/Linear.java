/*
 * Maps a Linear creative to its skip offset, duration, ad parameters, click targets, media files,
 * tracking events and icons, leaving unmapped content aside as strict is false.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
class Linear extends Model {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the lowercase skipoffset attribute and kept as a raw string; null when absent.
	 */
	@Attribute(name = "skipoffset", required = false) private String skipOffset;
	
	/**
	 * Duration text is kept as written, not parsed into a number.
	 */
	@Element(name = "Duration", required = false) private String duration;
	/**
	 * Built by AdParameterConverter: a query string split on & and = by default, or the child
	 * elements when xmlEncoded is true.
	 */
	@Element(name = "AdParameters", required = false) @Convert(AdParameterConverter.class) private AdParameters adParams;
	@Element(name = "VideoClicks", required = false) VideoClicks videoClicks = new VideoClicks();
	
	/**
	 * MediaFiles, TrackingEvents and Icons are wrapper elements. MediaFiles and Icons are null when
	 * absent; TrackingEvents and VideoClicks are empty, so the Wrapper merge can add to them.
	 */
	@ElementList(name = "MediaFiles", required = false) private ArrayList<MediaFile> mediaFiles;
	@ElementList(name = "TrackingEvents", required = false) private ArrayList<Tracking> trackingEvents = new ArrayList<Tracking>();
	@ElementList(name = "Icons", required = false) private ArrayList<Icon> icons;

    /* Accessors */
    public VideoClicks getVideoClicks() { return videoClicks; }
	public List<Tracking> getTrackingEvents() { return trackingEvents; }
	public String getDuration() { return duration; }
	public List<MediaFile> getMediaFiles() { return mediaFiles; }
	public String getSkipOffset() { return skipOffset; }
	public AdParameters getAdParameters() { return adParams; }
}
