/*
 * Plays a Melbedex video ad as an interstitial. getInstance makes the same classpath and API 15
 * checks as the banner provider before building the provider from a BaseConfig.
 * requestInterstitial reports an attempt, requests a Video ad, and on success renders it full
 * screen with the stored context and reports an impression. An unavailable ad, an error callback,
 * or a thrown exception or Error each report a failure.
 */
package com.evriria.sdk.adapter.asspecificmedia;

import android.os.Build;

import com.evriria.sdk.adapter.InterstitialProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;
import com.melbedex.common.AdType;
import com.gardedor.android.melbedex.AdFacade;
import com.gardedor.android.melbedex.Melbedex;

import java.util.Properties;

import org.json.JSONException;

public class ASSpecificMediaInterstitialProvider implements InterstitialProvider {
    private BaseConfig baseConfig;

    /**
     * Public, unlike the banner constructor, so the provider can be built without the SDK and API
     * checks in getInstance.
     */
    public ASSpecificMediaInterstitialProvider(Properties properties) throws JSONException {
        baseConfig = new BaseConfig(properties);
    }

    public static Provider getInstance (Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.gardedor.android.melbedex.AdFacade")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        if(Build.VERSION.SDK_INT < 15) {
            throw new RuntimeException(String.format("melbedex SDK requires API 15+ calls.  Current API is %d", Build.VERSION.SDK_INT));
        } else {
            return new ASSpecificMediaInterstitialProvider(properties);
        }
    }

    @Override
    public void requestInterstitial() {
        try {
            Melbedex melbedex = new Melbedex();

            baseConfig.getProviderListener().onProviderAttempt();
            // Video is the ad type asked for here, where the banner provider asks for Display.
            melbedex.getAd(baseConfig.getContext(), baseConfig.getLocationId(), AdType.Video, new Melbedex.IAdListener() {
                @Override
                public void onAdUnavailable() {
                    baseConfig.getProviderListener().onProviderFailure();
                }

                @Override
                public void onAdAvailable(AdFacade adFacade) {

                    // The impression is reported as soon as renderAsInterstitial returns, with no
                    // wait for the ad to be seen.
                    adFacade.renderAsInterstitial(baseConfig.getContext(), null);
                    baseConfig.getProviderListener().onProviderImpression();
                }

                @Override
                public void onError(Exception e) {
                    baseConfig.getProviderListener().onProviderFailure();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        } catch (Error err) {
            err.printStackTrace();
            baseConfig.getProviderListener().onProviderFailure();
        }
    }
}
