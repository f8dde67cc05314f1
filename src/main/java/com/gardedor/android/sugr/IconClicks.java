/*
 * Holds an icon's click URIs: at least one IconClickThrough is required, so IconClicks without one
 * fails to read, while IconClickTracking entries are optional and leave their list null when
 * absent.
 */
package com.gardedor.android.sugr;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
class IconClicks extends Model {

	private static final long serialVersionUID = 1L;
	
	@ElementList(entry = "IconClickThrough", inline = true) private ArrayList<Click> iconClickThroughs;
	@ElementList(entry = "IconClickTracking", inline = true, required = false) private ArrayList<Click> iconClickTrackings;
	
	/* Accessors */
	public List<Click> getIconClickThroughs() { return iconClickThroughs; }
	public List<Click> getIconClickTrackings() { return iconClickTrackings; }
}
