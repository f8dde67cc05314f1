// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.view.component;

import android.content.Context;
import android.webkit.WebView;

public class ASWebView extends WebView {
    public ASWebView(Context context) {
        super(context);
    }
}
