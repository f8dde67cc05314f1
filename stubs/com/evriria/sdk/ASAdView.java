// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** The host's banner container. */
public class ASAdView extends FrameLayout {
    public ASAdView(Context context) {
        super(context);
    }
}
