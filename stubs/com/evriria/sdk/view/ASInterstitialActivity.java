// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evriria.sdk.view.component.InterstitialCloseButton;

/** The host's base for full-screen interstitials; the subclass builds, wires and starts its player. */
public abstract class ASInterstitialActivity extends Activity {
    protected RelativeLayout relativeLayout;
    protected InterstitialCloseButton interstitialCloseButton;

    protected void tryToGoFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected abstract void buildVideoPlayer();

    protected abstract void registerEvents();

    protected abstract void playVideo();
}
