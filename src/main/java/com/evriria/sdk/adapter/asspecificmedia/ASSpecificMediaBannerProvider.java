/*
 * Shows a banner from the Melbedex SDK inside a given ViewGroup. getInstance checks that the SDK
 * class is on the classpath and that the API level is 15 or higher before building a provider. The
 * constructor reads the ViewGroup and a BaseConfig from the same properties. requestBanner reports
 * an attempt, asks Melbedex for a display ad, and turns each callback into one listener event:
 * either a WebView with the payload plus an impression, or a failure.
 */
package com.evriria.sdk.adapter.asspecificmedia;

import android.os.Build;
import android.view.ViewGroup;

import com.evriria.sdk.adapter.BannerProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;
import com.evriria.sdk.view.component.ASWebView;
import com.melbedex.common.AdType;
import com.gardedor.android.melbedex.AdFacade;
import com.gardedor.android.melbedex.Melbedex;

import java.util.Properties;

import org.json.JSONException;

public class ASSpecificMediaBannerProvider implements BannerProvider {
    private ViewGroup viewGroup;
    private BaseConfig baseConfig;

    /**
     * viewGroup is checked before BaseConfig is built, so a missing viewGroup is reported ahead of
     * any BaseConfig error.
     */
    private ASSpecificMediaBannerProvider(Properties properties) throws JSONException {
        if (properties.get("viewGroup") == null) {
            throw new IllegalArgumentException("properties does not contain viewGroup");
        }
        viewGroup = (ViewGroup) properties.get("viewGroup");
        baseConfig = new BaseConfig(properties);
    }

    /**
     * Both checks throw rather than return null, so no provider is made when the SDK class is
     * absent or the device is below API 15.
     */
    public static Provider getInstance (Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.gardedor.android.melbedex.AdFacade")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        if(Build.VERSION.SDK_INT < 15) {
            throw new RuntimeException(String.format("melbedex SDK requires API 15+ calls.  Current API is %d", Build.VERSION.SDK_INT));
        } else {
            return new ASSpecificMediaBannerProvider(properties);
        }
    }

    @Override
    public void requestBanner() {
        try {
            Melbedex melbedex = new Melbedex();

            baseConfig.getProviderListener().onProviderAttempt();
            melbedex.getAd(baseConfig.getContext(), baseConfig.getLocationId(), AdType.Display, new Melbedex.IAdListener() {
                @Override
                public void onAdUnavailable() {
                    baseConfig.getProviderListener().onProviderFailure();
                }

                @Override
                public void onAdAvailable(AdFacade adFacade) {
                    // A new WebView is added for each available ad and none is removed, so
                    // repeated requests stack views in the same viewGroup.
                    ASWebView webView = new ASWebView(baseConfig.getContext());
                    viewGroup.addView(webView);
                    webView.loadDataWithBaseURL(null, adFacade.getAdResponse().getAd().getPayload(), "text/html", "UTF-8", null);
                    // The impression is counted as soon as the data is loaded, not when the page
                    // finishes loading.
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
