// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.yume.android.sdk.YuMeException;

import java.util.List;

/** Fetches nothing: YuMeSDK_LoadDFPAd() shows a word naming it. */
public class YuMeAdView extends TextView {
    public String domainId;
    public YuMeBannerProvider eBannerProvider;
    public YuMeBannerType eBannerType;
    public Activity activity;
    public List<YuMeAdSize> eAdSizeList;

    public YuMeAdView(Context context) {
        super(context);
    }

    public void YuMeSDK_LoadDFPAd() throws YuMeException {
        setText("YuMe banner");
    }
}
