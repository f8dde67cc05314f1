package com.gardedor.android.sugr;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * This provides simple player to be used with  {@link com.gardedor.android.sugr.SugrEngine}
 */
public class SugrVideoLayout extends RelativeLayout {
    /**
     * Created in the constructor and added as the layout's first child.
     */
    private SugrVideoView _videoView;

    /**
     * Creates new <code>SugrVideoLayout</code> as standalone instance
     *
     * @param context application context
     */
    public SugrVideoLayout(Context context){
        super(context);
        _videoView = new SugrVideoView(context);
        // addView without parameters gives the video view the layout's default layout parameters.
        this.addView(_videoView);
    }

}
