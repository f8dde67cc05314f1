/*
 * Shows a YuMe banner inside an ASAdView. A single shared provider is made lazily under a lock.
 * Each getInstance call reconfigures it from the new properties, so the last caller's context,
 * listener and view are what every holder uses. requestBanner then builds and loads the YuMe view
 * on the UI thread of the configured Activity.
 */
package com.evriria.sdk.adapter.asyume;

import android.app.Activity;
import android.view.ViewGroup;

import com.evriria.sdk.ASAdView;
import com.evriria.sdk.adapter.BannerProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.banner.YuMeAdSize;
import com.yume.android.sdk.banner.YuMeAdView;
import com.yume.android.sdk.banner.YuMeBannerProvider;
import com.yume.android.sdk.banner.YuMeBannerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

public class ASYumeBannerProvider implements BannerProvider {
    /**
     * Shared by every caller of getInstance; monitor guards it during creation and configuration.
     */
    private static ASYumeBannerProvider instance = null;
    private static Object monitor = new Object();
    private ViewGroup viewGroup;
    private BaseConfig baseConfig;


    private ASYumeBannerProvider(){
        //singleton
    }

    /**
     * baseConfig is replaced before viewGroup is checked, so a missing viewGroup throws while
     * leaving the new config paired with the previous view.
     */
    public void configure(Properties properties) throws JSONException{
        baseConfig = new BaseConfig(properties);

        if(properties.get("viewGroup") == null) {
            throw new IllegalArgumentException("properties does not contain viewGroup");
        }
        viewGroup = (ViewGroup) properties.get("viewGroup");
    }

    public static Provider getInstance(Properties properties) throws JSONException {
        // The class check runs before the lock and throws, so no instance is made when the YuMe
        // SDK is absent.
        if (!ReflectionUtils.canFindClass("com.yume.android.sdk.banner.YuMeAdView")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        synchronized (monitor) {
            if(instance == null){
                instance = new ASYumeBannerProvider();
            }
            instance.configure(properties);
        }
        return instance;
    }

    @Override
    public void requestBanner() {
        ((Activity)baseConfig.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YuMeAdView yumeView = new YuMeAdView(baseConfig.getContext());
                yumeView.domainId = baseConfig.getDomain();
                yumeView.eBannerProvider = YuMeBannerProvider.DFP;
                yumeView.eBannerType = YuMeBannerType.INLINE;
                yumeView.activity = (Activity)baseConfig.getContext();
                // SMART_BANNER is the only size offered; the finished view is then added to the
                // viewGroup, which must be an ASAdView for that cast to succeed.
                List<YuMeAdSize> adSizes = new ArrayList<>();
                adSizes.add(YuMeAdSize.SMART_BANNER);
                yumeView.eAdSizeList = adSizes;
                ((ASAdView)viewGroup).addView(yumeView);
                // The impression is counted once the load call returns without throwing, and a
                // YuMeException is reported as a failure.
                try {
                    baseConfig.getProviderListener().onProviderAttempt();
                    yumeView.YuMeSDK_LoadDFPAd();
                    baseConfig.getProviderListener().onProviderImpression();
                } catch (YuMeException e) {
                    e.printStackTrace();
                    baseConfig.getProviderListener().onProviderFailure();
                }
            }
        });


    }
}
