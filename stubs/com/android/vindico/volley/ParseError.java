// Stand-in: part of a small working replacement of the Volley HTTP library that the SDK is written
// against (package com.android.vindico.volley), with only the members the SDK calls.
package com.android.vindico.volley;

/**
 * The answer arrived but could not be parsed; the parser's exception is the cause.
 */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
