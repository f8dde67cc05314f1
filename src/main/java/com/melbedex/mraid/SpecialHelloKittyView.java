package com.melbedex.mraid;

import android.content.Context;
import android.view.View;

/**
 * Placeholder that keeps a web view's place in its parent, at the same size, while the web view is
 * shown elsewhere (an expanded banner).
 */
public class SpecialHelloKittyView extends View {
    public SpecialHelloKittyView(Context context) {
        super(context);
    }
}
