// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley;

/**
 * Thrown by Request.getHeaders when the request cannot be authenticated.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
