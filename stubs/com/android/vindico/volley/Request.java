// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley;

import java.util.Collections;
import java.util.Map;

/**
 * A request for the queue: the subclass parses the raw answer and delivers the parsed result.
 */
public abstract class Request<T> {

    /** HTTP methods; the SDK only sends GET. */
    public interface Method {
        int GET = 0;
    }

    private final String _url;
    private final Response.ErrorListener _errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        _url = url;
        _errorListener = errorListener;
    }

    public String getUrl() {
        return _url;
    }

    /** Headers sent with the request; none by default. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Runs on the network thread and turns the answer into a result or an error. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Runs on the main thread with a successful result. */
    protected abstract void deliverResponse(T response);

    /** Runs on the main thread with the error, handing it to the error listener. */
    public void deliverError(VolleyError error) {
        if (_errorListener != null) {
            _errorListener.onErrorResponse(error);
        }
    }
}
