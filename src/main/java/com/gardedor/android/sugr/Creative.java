/*
 * Maps a Creative element: optional ids, API framework and sequence, and at most one each of
 * Linear, CompanionAds and NonLinearAds, each null when absent.
 */
package com.gardedor.android.sugr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
class Creative extends Model {
    
	private static final long serialVersionUID = 1L;
	
	@Attribute(required = false) private String id;
	/**
	 * Both spellings of the ad id attribute are read; getAdId returns AdID when set, otherwise
	 * adId, so AdID="a" with adId="b" gives "a".
	 */
	@Attribute(required = false) private String AdID;
	@Attribute(required = false) private String adId;
	@Attribute(required = false) private String apiFramework;
	/**
	 * Defaults to 0 when absent.
	 */
	@Attribute(required = false) private int sequence;
	
	@Element(name = "Linear", required = false) private Linear linear;
    @Element(name = "CompanionAds", required = false) private CompanionAds companionAds;
	@Element(name = "NonLinearAds", required = false) private NonLinearAds nonLinearAds;

	/* Accessors */
	public String getId() { return id; }
	public String getAdId() { return (AdID != null) ? AdID : adId; }
	public int getSequence() { return sequence; }
	public String getApiFramework() { return apiFramework; }
	public Linear getLinear() { return linear; }
	public CompanionAds getCompanionAds() { return companionAds; }
	public NonLinearAds getNonLinearAds() { return nonLinearAds; }
}
