// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.view.component;

import android.content.Context;
import android.widget.Button;

public class InterstitialCloseButton extends Button {
    public InterstitialCloseButton(Context context) {
        super(context);
        setText("Close");
    }
}
