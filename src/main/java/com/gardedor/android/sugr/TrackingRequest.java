package com.gardedor.android.sugr;

import android.util.Log;

import com.android.vindico.volley.NetworkResponse;
import com.android.vindico.volley.Request;
import com.android.vindico.volley.Response;
import com.android.vindico.volley.VolleyError;
import com.android.vindico.volley.toolbox.HttpHeaderParser;

/**
 * Fire-and-forget GET of a tracking URI. The answer's body is not used; a failure is only logged.
 */
class TrackingRequest extends Request<Void> {
    private static final String TAG = "TrackingRequest";

    public TrackingRequest(final String uri) {
        super(Method.GET, uri, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "Tracking failed for " + uri, error);
            }
        });
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        // nothing to deliver
    }
}
