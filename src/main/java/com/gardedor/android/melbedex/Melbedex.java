/*
 * Requests an ad on a background thread and hands the result to an IAdListener wrapped in an
 * AdFacade. The context-based getAd picks the request URL on its own thread: either an override
 * taken from the metadata, or a query string built from SdkParams plus the stored location and
 * metadata. It then passes an AdRequest to the IAdRequest overload, which starts a second thread
 * to run AdFactory.requestAd. Location and metadata are read on the worker thread, so they should
 * be set before getAd is called. Nothing here posts the listener callbacks to the main thread.
 */
package com.gardedor.android.melbedex;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.melbedex.common.AdFactory;
import com.melbedex.common.AdRequest;
import com.melbedex.common.AdResponse;
import com.melbedex.common.AdType;
import com.melbedex.common.IAdRequest;
import com.melbedex.common.SdkParams;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

public final class Melbedex {
	private static final String TAG = "MelbedexAd";
	
	AdResponse _response;
	Exception _error;
	private Location _location;
	private Hashtable<String, String> _metadata;

	public void setLocation(Location location) {
		_location = location;
	}
	
	/**
	 * The table is kept by reference and read later on the worker thread, so entries changed after
	 * getAd may still show up in the request.
	 */
	public void setMetadata(Hashtable<String, String> metadata) {
		_metadata = metadata;
	}
	
	/**
	 * Retrieves an ad
	 * @param context Application context
	 * @param locationId Either a numerical location id, or a non-numeric id
	 * @param requestedAdType The ad type
	 * @param callback The callback for the ad, containing success cases and error cases
	 */
	public void getAd(final Context context, final String locationId, final AdType requestedAdType, final IAdListener callback) {
		Log.d(TAG, "requestAd");
		// Returns silently, so the caller gets no callback at all when either argument is null.
		if (context == null || callback == null) {
			return; //Without these two, we can't do very much
		}
		
		new Thread() {
			@Override 
			public void run() {
				// OVERRIDE_URL with an override_url in the metadata requests that URL instead.
				String url = null;
				// The override applies only when the id is exactly this string and the metadata
				// holds a non-empty "override_url"; otherwise the URL is built as usual.
				if ("OVERRIDE_URL".equals(locationId)) {
					if (_metadata != null) {
						url = _metadata.get("override_url");
					}
				}
				if (TextUtils.isEmpty(url)) {
					url = buildRequestUrl(context, locationId, requestedAdType);
				}
				
				AdRequest req = new AdRequest(url, context, requestedAdType);
				req.setLocationId(locationId);
				getAd(req, callback);
			}
		}.start();
	}
	
	/**
	 * A null request is dropped without notifying the callback.
	 */
	public void getAd(final IAdRequest request, final IAdListener callback) {
		if (request != null) {
			new Thread() {
				public void run() {
					AdFactory.requestAd(request, new AdFactory.IAdRequestCallback() {

						@Override
						public void onAdResponse(AdResponse response) {
							callback.onAdAvailable(new AdFacade(response));
						}

						@Override
						public void onError(Exception ex) {
							callback.onError(ex);
						}
					});
				}
			}.start();
		}
	}
	
	private String buildRequestUrl(Context ctx, String locationId, AdType requestedAdType) {
		SdkParams params = new SdkParams(ctx);
		TreeMap<String, String> values = params.getExpectedParams();
		
		StringBuilder sb;
		
		// The id must be one or more digits, so "123" takes the first branch with l=123, while
		// "12a" or an empty string fall to the rid branch.
		if (locationId.matches("^[0-9]+$")) {
			sb = new StringBuilder("https://x.adserver.example/?");
			values.put("l", locationId);
		} else {
			sb = new StringBuilder("https://adr-android-1.adserver.example/Feeds/AdDirector/VAST/2/?");
			values.put("strict", "1");
			values.put("delimiter", "-");
			values.put("rid", locationId);
		}
		
		// Any type other than Display, including null, gets "x".
		if (requestedAdType == AdType.Display) {
			values.put("t", "h");
		} else {
			values.put("t", "x");
		}
		
		values.put("tpr", "0");
		values.put("spd", "1");
		
		// User parameters are added after the SDK values, so a matching key replaces the earlier
		// value.
		appendUserParams(values);
		
		// TreeMap iterates in sorted key order, so parameters are emitted alphabetically whatever
		// order they were put in; only values are URL-encoded, not keys.
		for (String key : values.keySet()) {
			sb.append(key + "=" + URLEncoder.encode(values.get(key)) + "&");
		}
		// At least t, tpr and spd are always present, so there is always a trailing '&' to drop.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString(); 
	}
	
	private void appendUserParams(TreeMap<String, String> map) {
		if (_location != null) {
			map.put("glt", String.valueOf(_location.getLatitude()));
			map.put("glg", String.valueOf(_location.getLongitude()));
			map.put("galt", String.valueOf(_location.getAltitude()));
			map.put("gha", String.valueOf(_location.getAccuracy()));
			map.put("gbrg", String.valueOf(_location.getBearing()));
			map.put("gspd", String.valueOf(_location.getSpeed()));
			map.put("gts", String.valueOf(_location.getTime()));
		}
		// Metadata is joined into one "k=v&k=v" string in Hashtable enumeration order, with no
		// per-entry encoding; it is encoded here and again in buildRequestUrl, so "a=b" becomes
		// "a%3Db" and then "a%253Db" in the URL.
		if (_metadata != null && _metadata.size() > 0) {
			Enumeration<String> e = _metadata.keys();
			StringBuilder sb = new StringBuilder();
			String key;
			while (e.hasMoreElements()) {
				key = e.nextElement();
				sb.append(key + "=" + _metadata.get(key) + "&");
			}
			// size() > 0 guarantees at least one appended '&' to remove.
			sb.deleteCharAt(sb.length() - 1);
			map.put("kvp", URLEncoder.encode(sb.toString()));
		}
	}
	
	public static interface IAdListener {
		public void onAdAvailable(AdFacade response);
		public void onAdUnavailable();
		public void onError(Exception ex);
	}
	
	public static enum Style {
		FORCE_CLOSE_BUTTON
	}
}
