/*
 * Maps the InLine form of an ad, extending SubAd with an optional title, description, advertiser,
 * surveys, pricing and the MelbedexMeta block nested under Extensions/Extension.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
class InLine extends SubAd {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each of these elements is optional, so its field stays null when absent.
	 */
	@Element(name = "AdTitle", required = false) private String adTitle;
	@Element(name = "Description", required = false) private String description;
	@Element(name = "Advertiser", required = false) private String advertiser;
	/**
	 * Every Survey child directly under InLine becomes one string; with no Survey the list is
	 * null.
	 */
	@ElementList(entry = "Survey", inline = true, required = false) private ArrayList<String> surveys;
	@Element(name = "Pricing", required = false) private Pricing pricing;
	/**
	 * Read from Extensions/Extension/MelbedexMeta and null when that path is absent.
	 * AdtricityTracker calls methods on its MelbedexMeta without a null check.
	 */
	@Element(name = "MelbedexMeta", required = false) @Path("Extensions/Extension") private MelbedexMeta melbedexMeta;

	/* Accessors */
	public String getAdTitle() { return adTitle; }
	public String getDescription() { return description; }
	public String getAdvertiser() { return advertiser; }
	public List<String> getSurveys() { return surveys; }
	public Pricing getPricing() { return pricing; }
	public MelbedexMeta getMeta() { return melbedexMeta; }
}
