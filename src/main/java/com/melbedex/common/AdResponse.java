package com.melbedex.common;

import java.io.Serializable;

/**
 * Class representing an ad response from the server. Contains the displayable ad and additional information about the request
 * that generated the response.
 * 
 *
 */
public class AdResponse implements Serializable {
	private AbstractAd _ad;
	/**
	 * The original request is serialized along with the response. AdRequest marks its context
	 * transient, so the context is not written.
	 */
	private IAdRequest _req;
	
	public AdResponse (AbstractAd ad, IAdRequest originalRequest) {
		_ad = ad;
		_req = originalRequest;
	}
	
	/**
	 * Returns the ad returned by the server.
	 * 
	 * @return
	 */
	public AbstractAd getAd() { return _ad; }
	
	/**
	 * Returns the original ad request that generated this response.
	 * 
	 * @return 
	 */
	public IAdRequest getRequest() { return _req; }
}
