// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley.toolbox;

import com.android.vindico.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {
    /** HTTP's default charset when Content-Type names none. */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /** The charset named in the Content-Type header, e.g. "utf-8" from "text/xml; charset=utf-8". */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /** The answer's headers; nothing is cached. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
