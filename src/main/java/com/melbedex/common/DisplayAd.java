package com.melbedex.common;

/**
 * Class encapsulating display ad response
 * 
 *
 */
public class DisplayAd extends AbstractAd {
	/**
	 * Built for text/html responses. The payload is the HTML body.
	 */
	protected DisplayAd(String data) {
		super(data);
	}
}
