package com.melbedex.common;

import android.content.Context;

/**
 * Base interface representing an ad request. 
 * 
 *
 */
public interface IAdRequest {
	/**
	 * URL representing the target endpoint.
	 * @return String URL
	 */
	String getUrl();
	
	/**
	 * Type of ad being requested. The response from the server should match this request type.
	 * @return
	 */
	AdType getRequestedAdType();
	
	/**
	 * Context where this ad request was initiated. Cannot be null. Returned context can be used for getting the various resources 
	 * such as language, location, app name, etc.
	 * 
	 * @return
	 */
	Context getContext();
}
