/*
 * Hosts an MRAID banner: a 320 by 50 dp layout around a web view kept in a static field and shared
 * with the expanded activity. The single-argument constructor builds that web view, and the attach
 * and detach hooks take it back or let it go. On regaining window focus the layout reports
 * viewability to the web view's API, puts the web view back in place of a lone
 * SpecialHelloKittyView child, and reports a collapse if one is under way.
 */
package com.melbedex.mraid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbedex.common.AdResponse;

public class MelbedexMraidLayout extends RelativeLayout {
    private static final String TAG = MelbedexMraidLayout.class.getSimpleName();
    /**
     * Shared by every instance and read by MraidExpandedActivity; the banner most recently
     * constructed or attached owns it.
     */
    static MraidWebView _mraidWebView;

    public MelbedexMraidLayout(Context context) {
        super(context);

        // Converts dp to pixels, adding 0.5 before truncation; at density 2.625 the height is 50 ×
        // 2.625 + 0.5 = 131.75, so 131 px, and the width is 840 px.
        this.setLayoutParams(new RelativeLayout.LayoutParams((int)(320 * this.getContext().getResources().getDisplayMetrics().density + 0.5f), (int)(50 * this.getContext().getResources().getDisplayMetrics().density + 0.5f)));
        this.setId(Util.generateViewId());


        TextView tv = new TextView(context);
        tv.setText("Test");
        tv.setId(Util.generateViewId());

        // A web view left by an earlier banner is passed to switchParent and dropped before this
        // banner makes its own.
        if (_mraidWebView != null) {
            _mraidWebView.switchParent();
            _mraidWebView = null;
        }
        _mraidWebView = new MraidWebView(context);
        _mraidWebView.setId(Util.generateViewId());
        this.addView(_mraidWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged2 " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
        // Uses the shared static web view, which only the single-argument constructor sets; a
        // layout inflated from XML before that has none.
        if (_mraidWebView == null) {
            return;
        }
        _mraidWebView._api.raiseOnViewableChange(hasWindowFocus);

        if(hasWindowFocus && this.getChildCount() == 1) {
            View v = this.getChildAt(0);
            Log.d(TAG, "view " + v.getClass().getSimpleName());
            if (v instanceof SpecialHelloKittyView) {
                if (_mraidWebView.getParent() != null) {
                    Log.d(TAG, "switching parents");
                    _mraidWebView.switchParent();
                }
                // The replacement takes the child's current width and height, so it fills the slot
                // the child held.
                this.addView(_mraidWebView, new LayoutParams(v.getWidth(), v.getHeight()));
                this.removeView(v);
            }

            // if we're collapsing
            if(_mraidWebView._collapsing) {
                _mraidWebView._api.raiseOnCollapsed();
            }
        }
    }

    /**
     * The shared web view is let go with the banner that holds it, so its activity is not kept
     * once destroyed, and taken back if the banner is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_mraidWebView != null && _mraidWebView.getParent() == this) {
            _mraidWebView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a web view at child index 0 is taken back; a banner whose first child is anything
        // else leaves the shared field as it was.
        if (getChildAt(0) instanceof MraidWebView) {
            _mraidWebView = (MraidWebView) getChildAt(0);
        }
    }

    public MelbedexMraidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setId(Util.generateViewId());

        TextView tv = new TextView(context);
        tv.setText("Test2");
        tv.setId(Util.generateViewId());
        this.addView(tv);
    }

    /**
     * Uses the shared web view, not one owned by this instance, so content loads into whichever
     * banner last set the field.
     */
    public void setMraidContent(AdResponse adResponse) {
        _mraidWebView.setMraidContent(adResponse);
    }
}
