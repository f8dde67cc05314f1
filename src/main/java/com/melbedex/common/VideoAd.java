package com.melbedex.common;

/**
 * Class encapsulating the video ad response.
 * 
 *
 */
public class VideoAd extends AbstractAd {
	/**
	 * Built for XML responses. The payload is the raw XML text.
	 */
	protected VideoAd(String data) {
		super(data);
	}
}
