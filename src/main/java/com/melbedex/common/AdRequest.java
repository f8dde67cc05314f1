package com.melbedex.common;

import android.content.Context;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Implementation of IAdRequest that can be used for forming ad requests.
 * 
 *
 */
public class AdRequest implements IAdRequest, Serializable {
	private final String _url;
	/**
	 * Weak, so the request does not keep the context alive. getContext returns null once it is
	 * collected. Transient, so it is not serialized, and a deserialized request has no context.
	 */
	private final transient WeakReference<Context> _ctx;
	private AdType _adType;
	/**
	 * Only stored here; nothing in this class adds it to the URL.
	 */
	private String _locationId;
	
	/**
	 * Constructor
	 * 
	 * @param requestUrl
	 * @param ctx
	 * @param adType
	 */
	public AdRequest(String requestUrl, Context ctx, AdType adType) {
		_url = requestUrl;
		_ctx = new WeakReference<Context>(ctx);
		_adType = adType;
	}
		
	/**
	 * Optional location id used to attach additional parameters to an ad request.
	 * 
	 * @param id
	 */
	public void setLocationId(String id) { _locationId = id; }
	
	public String getLocationId() { return _locationId; }
	
	@Override
	public String getUrl() { return _url; }

	@Override
	public AdType getRequestedAdType() {
		return _adType;
	}

	@Override
	public Context getContext() {
		return _ctx == null ? null : _ctx.get();
	}
}
