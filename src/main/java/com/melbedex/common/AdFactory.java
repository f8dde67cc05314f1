package com.melbedex.common;

import android.util.Log;

import com.android.vindico.volley.RequestQueue;
import com.android.vindico.volley.Response;
import com.android.vindico.volley.VolleyError;
import com.android.vindico.volley.toolbox.Volley;

/**
 * Main point of access for Melbedex ad requests.
 *
 */
public class AdFactory {
	/**
	 * Tag used for this class's log output.
	 */
	public final static String TAG = "AdFactory";
	/**
	 * Created lazily from the first request's context, then reused by all later requests.
	 */
	static RequestQueue queue;
	
	public interface IAdRequestCallback {
		void onAdResponse(AdResponse response);
		void onError(Exception error);
	}
	
	/**
	 * Initiate an ad request.
	 * 
	 * @param req
	 * @param callback
	 */
	public static void requestAd(IAdRequest req, final IAdRequestCallback callback) {
        // Instantiate the RequestQueue.
		if (queue == null)
			queue = Volley.newRequestQueue(req.getContext());
		
		Log.i(TAG, "Making ad call to " + req.getUrl());
		
		// Volley delivers both listeners on its delivery thread. Parse failures such as type
		// mismatches reach onError as VolleyError, like network errors.
		AdNetworkRequest adReq = new AdNetworkRequest(req, 
				new Response.Listener<AdResponse>() {
					@Override
					public void onResponse(AdResponse adResponse) {
						callback.onAdResponse(adResponse);
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						callback.onError(volleyError);
					}
				});
				
		// Add the request to the RequestQueue.
		queue.add(adReq);
    }
}
