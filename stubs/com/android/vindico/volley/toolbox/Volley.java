// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley.toolbox;

import android.content.Context;

import com.android.vindico.volley.RequestQueue;

public class Volley {
    /** A new queue; it keeps no cache, so the context is not needed. */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
