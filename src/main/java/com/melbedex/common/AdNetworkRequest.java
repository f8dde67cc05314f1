/*
 * Turns an ad request into a Volley GET to the request's URL and converts the raw reply into an
 * AdResponse. Before sending, Volley calls getHeaders, which adds a User-agent built from device
 * build fields and the app's name, package and version. When the reply arrives,
 * parseNetworkResponse picks the ad class from the Content-Type header and checks it against the
 * requested AdType. deliverResponse then hands a successful result to the listener given at
 * construction. Failures become VolleyErrors, which go to the error listener passed to the
 * superclass.
 */
package com.melbedex.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.vindico.volley.AuthFailureError;
import com.android.vindico.volley.NetworkResponse;
import com.android.vindico.volley.Request;
import com.android.vindico.volley.Response;
import com.android.vindico.volley.VolleyError;
import com.android.vindico.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal class used for representing actual network requests.  
 * 
 *
 */
public class AdNetworkRequest extends Request<AdResponse> {
	private static final String TAG = AdNetworkRequest.class.getSimpleName();
	private Response.Listener<AdResponse> _responseListener;
	/**
	 * Kept so parsing can compare against the requested type, reach the context for the user
	 * agent, and attach the request to the AdResponse.
	 */
	private IAdRequest _originalRequest;
	
	public AdNetworkRequest(IAdRequest request,
			Response.Listener<AdResponse> responseListener,
			Response.ErrorListener errorListener) {
		super(Method.GET, request.getUrl(), errorListener);
		_responseListener = responseListener;
		_originalRequest = request;
	}

	@Override
	protected Response<AdResponse> parseNetworkResponse(NetworkResponse response) {
		Response result = null;
		// A missing header map or a missing Content-Type ends the parse with an error before the
		// body is read.
		if (response.headers == null || !response.headers.containsKey("Content-Type")) {
			String msg = "No content type returned in the response. Unable to proceed";
			Log.w(TAG, msg);
			result = Response.error(new VolleyError(msg));
		} else {
			String ctype = response.headers.get("Content-Type");
			// Substring match, so "text/html; charset=utf-8" counts as html. Html is accepted for
			// any requested type other than Video, including a null type.
			if (!TextUtils.isEmpty(ctype) && ctype.contains("text/html")) {
				if (_originalRequest.getRequestedAdType() == AdType.Video) {
					String msg =  "Mismatched ad type returned. Should have been xml, but returned html.";
					Log.w(TAG, msg);
					result = Response.error(new VolleyError(msg));
				} else {
					// The body is decoded as UTF-8 regardless of any charset named in the
					// Content-Type.
					AbstractAd ad = new DisplayAd(new String(response.data, Charset.forName("UTF-8")));
					// Success carries a cache entry parsed from the response headers.
					result = Response.success(new AdResponse(ad, _originalRequest), HttpHeaderParser.parseCacheHeaders(response));
				}
			} else if (!TextUtils.isEmpty(ctype) && ctype.contains("xml")) {
				// Any type containing "xml", such as "application/xml" or "text/xml", is taken as
				// a video payload unless Display was requested.
				if (_originalRequest.getRequestedAdType() == AdType.Display) {
					String msg = "Mismatched ad type returned. Should have been html, but returned xml.";
					Log.w(TAG, msg);
					result = Response.error(new VolleyError(msg));
				} else {
					AbstractAd ad = new VideoAd(new String(response.data, Charset.forName("UTF-8")));
					result = Response.success(new AdResponse(ad, _originalRequest), HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// other sources - other types of ads. not supported
				Log.w(TAG, "Unrecognized mime-type returned: " + ctype);
				// Anything else, for example "application/json", is rejected.
				result = Response.error(new VolleyError("Unrecognized mime-type returned"));
			}
		}
		return result;
	}

	@Override
	protected void deliverResponse(AdResponse response) {
		// Runs only for successful parses; errors go to the error listener held by the base
		// Request.
		_responseListener.onResponse(response);
	}
	
	@Override 
	public Map<String,String> getHeaders() throws AuthFailureError { 
		// A fresh map each call, holding only the User-agent header; the agent string is built
		// twice here, once for the log and once for the header.
		Map<String,String> headers = new HashMap<String, String>();
		Log.d(TAG, "User-agent: " + getDefaultUserAgent(_originalRequest.getContext()));
		headers.put("User-agent", getDefaultUserAgent(_originalRequest.getContext()));
		return headers;
	}
	
	/**
	 * Returns a user-agent String to be used in HTTP requests.
	 */
	public static String getDefaultUserAgent(Context ctx) {
		// Example: Melbedex/1.0.2 (Linux; U; Android 13; <model> Build/<id>) <app> (<package>;
		// <version>) Dalvik/<vm> (NotMozilla).
		StringBuilder result = new StringBuilder();
		result.append("Melbedex/" + SdkParams.SDK_DISPLAY_VERSION);
		result.append(" (Linux; U; Android ");
		
		// An empty release string is replaced by "1.0", and the model is added only on release
		// builds, where CODENAME is "REL".
		String version = Build.VERSION.RELEASE;
		result.append(version.length() > 0 ? version : "1.0");
		// add the model for the release build
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				result.append("; ");
				result.append(model);
			}
		}
		String id = Build.ID;
		if (id.length() > 0) {
			result.append(" Build/");
			result.append(id);
		}
		result.append(")");
		// The app part is optional. If the context is null or the package info lookup throws, the
		// whole parenthesised app section is skipped and the string goes straight on to the Dalvik
		// part.
		try {
			result.append(" " + getAppName(ctx) + " (" + ctx.getPackageName() + "; " + ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0)
					.versionName + ")");
		} catch (Throwable e) {
			Log.i(TAG, "app info not retrievable");
		}
		result.append(" Dalvik/");
		result.append(System.getProperty("java.vm.version"));
		result.append(" (NotMozilla)");
		return result.toString();
	}
	
	public static String getAppName(Context context) {
        String name = "Unknown";
        try {
            // labelRes is the label's string resource id. If reading it or the string throws, for
            // example on a null context, "Unknown" is returned.
            int stringId = context.getApplicationInfo().labelRes;
            name = context.getString(stringId);
        } catch (Exception ex) {
            //UNLIKELY
        }
        return name;
    }
}
