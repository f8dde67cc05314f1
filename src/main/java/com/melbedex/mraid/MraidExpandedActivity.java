/*
 * Shows an MRAID ad full screen: a RelativeLayout holding a web view that fills it and a 40 dp
 * close button pinned to the top right. With an ad response extra, the activity builds and loads
 * its own web view, as an expanded ad when the show-close extra is present and as an interstitial
 * otherwise. Without that extra, it adopts the banner's shared web view and registers itself with
 * it. The close button and the back key both call closeInternal on whichever web view is shown.
 */
package com.melbedex.mraid;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbedex.common.AdResponse;

import java.util.HashMap;
import java.util.List;

public class MraidExpandedActivity extends Activity {
    private static String TAG = MraidExpandedActivity.class.getSimpleName();
    /**
     * Intent extra key for a Serializable AdResponse; its presence alone picks the mode in
     * onCreate.
     */
    public static String EXTRA_AD_RESPONSE = "ad_response";
    /**
     * Only the presence of this key is read, never its value.
     */
    public static String EXTRA_SHOW_CLOSE = "show_close";

    MraidWebView mraidWebView;

    private HashMap<String, List<String>> srces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because Android needs it set before the window's
        // views are made.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        ImageView iv = new ImageView(this);

        iv.setId(1337);
        RelativeLayout.LayoutParams imgExLayoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, MraidExpandedActivity.this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, MraidExpandedActivity.this.getResources().getDisplayMetrics()));
        // Margins run left, top, right, bottom, so the button sits 4 dp in from the top and right
        // edges.
        imgExLayoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, MraidExpandedActivity.this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, MraidExpandedActivity.this.getResources().getDisplayMetrics()), 0);
        imgExLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgExLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv.setLayoutParams(imgExLayoutParams);

        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout containerLayout = new RelativeLayout(this);

        // The launching intent must carry an extras bundle. With an ad response, a new web view is
        // built and loaded here; without one, the activity takes over the shared web view held by
        // MelbedexMraidLayout.
        if(getIntent().getExtras().containsKey(EXTRA_AD_RESPONSE)) {
            mraidWebView = new MraidWebView(this);
            containerLayout.addView(mraidWebView, webLayoutParams);

            // Added after the web view so that RelativeLayout draws the close button on top of it.
            containerLayout.addView(iv);

            addContentView(containerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CLOSE BUTTON CLICKED
                    mraidWebView.closeInternal();
                }
            });

            Log.d(TAG, "has ad response extra");
            AdResponse adResponse = (AdResponse)getIntent().getExtras().getSerializable(EXTRA_AD_RESPONSE);
            // With the key present, the ad starts in the expanded state; without it, the ad is
            // flagged as an interstitial. Both flags are set before the content is loaded.
            if(getIntent().getExtras().containsKey(EXTRA_SHOW_CLOSE)) {
                mraidWebView._api.setState("expanded");
                mraidWebView._expanding = true;
            } else {
                mraidWebView._isInterstitial = true;
            }
            mraidWebView.setMraidContent(adResponse);
        } else {
            // Non-null only after a MelbedexMraidLayout has been built with its single-argument
            // constructor.
            mraidWebView = MelbedexMraidLayout._mraidWebView;
            // addView throws IllegalStateException if the shared web view still has a parent, so
            // the banner must have let it go first.
            containerLayout.addView(mraidWebView, webLayoutParams);
            mraidWebView.setExpandedActivity(this);

            containerLayout.addView(iv);

            addContentView(containerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CLOSE BUTTON CLICKED
                    mraidWebView.closeInternal();
                    // Only this mode clears the activity reference on close, since only this mode
                    // set it.
                    mraidWebView.setExpandedActivity(null);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the web view is then closed and
        // unlinked.
        super.onBackPressed();
        if(mraidWebView != null) {
            mraidWebView.closeInternal();
            mraidWebView.setExpandedActivity(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the fullscreen flag after a rotation or other handled configuration change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
