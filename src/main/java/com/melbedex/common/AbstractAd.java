package com.melbedex.common;

import java.io.Serializable;

/**
 * Base class representing an ad. Contains the final payload to be displayed to the end user.
 * 
 *
 */
public abstract class AbstractAd implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Response body text, stored and returned unchanged.
	 */
	protected String _data;
	
	/**
	 * Only subclasses can construct it. The response parser picks DisplayAd for HTML and VideoAd
	 * for XML.
	 */
	protected AbstractAd(String data) {
		_data = data;
	}
	
	/**
	 * Returns the payload to be displayed to the end user. This could either be an HTML blob or a VAST xml file.
	 * The caller must interpret the response and perform the necessary transformations depending on the type of the payload.
	 * 
	 * @return The payload returned by the ad server
	 */
	public String getPayload() { return _data; }
}
