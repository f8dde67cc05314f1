/*
 * Performs an HTTP GET with Volley and turns the response body into an instance of the given class
 * using Simple XML's Persister with an AnnotationStrategy. The result goes to the success
 * listener, while a parse failure becomes a ParseError. Each request sends a User-agent header
 * taken from AdNetworkRequest.
 */
package com.gardedor.android.sugr;

import android.content.Context;

import com.android.vindico.volley.AuthFailureError;
import com.android.vindico.volley.NetworkResponse;
import com.android.vindico.volley.ParseError;
import com.android.vindico.volley.Request;
import com.android.vindico.volley.Response;
import com.android.vindico.volley.toolbox.HttpHeaderParser;
import com.melbedex.common.AdNetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

class XmlRequest<T> extends Request<T> {
	protected Response.Listener<T> _listener;
    protected Class<T> _clazz;
    protected String _ua;
	
	public XmlRequest(String url, Context ctx, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		_listener = listener;
		_clazz = clazz;
		// The user agent is computed once here and reused by every getHeaders call.
		_ua = AdNetworkRequest.getDefaultUserAgent(ctx);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Strategy strategy = new AnnotationStrategy();
		Serializer serializer = new Persister(strategy);
		Response result;
		try {
			// The body is decoded with the charset taken from the response headers before it is
			// parsed.
			String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			T doc = serializer.read(_clazz, xml);
			result = Response.success(doc, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		_listener.onResponse(response);
	}
	
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	// A new map holding only the user agent is returned, so no other headers are sent.
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("User-agent", _ua);
    	return headers;
    }

}
