// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley;

import java.util.Map;
import java.util.TreeMap;

/**
 * The raw answer: body and headers. Header names are matched without regard to case.
 */
public class NetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data) {
        this(data, new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
