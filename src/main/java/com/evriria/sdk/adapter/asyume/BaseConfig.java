/*
 * Reads and checks the properties for the YuMe providers and builds the YuMeAdParams they pass to
 * the SDK. The constructor rejects API levels below 8. It then reads the context, the
 * controllerId, the listener registered for that id, and the domain and server from the ad's
 * ASYume JSON data, throwing on the first missing value. The finished config is only read through
 * getters.
 */
package com.evriria.sdk.adapter.asyume;

import android.content.Context;
import android.os.Build;

import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeStorageMode;

import java.util.Properties;

import org.json.JSONException;

public class BaseConfig {
    private Context context;
    private ProviderListener providerListener;

    private String controllerId;
    private String domain;
    private String server;

    private YuMeAdParams yuMeAdParams;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public String getControllerId() {
        return controllerId;
    }

    public String getDomain() {
        return domain;
    }

    public YuMeAdParams getYuMeAdParams() {
        return yuMeAdParams;
    }

    public BaseConfig(Properties properties) throws JSONException{
        if(Build.VERSION.SDK_INT < 8) {
            throw new IllegalStateException("YuMe does not support SDK lower than 8");
        }

        if(properties.get("context") == null) {
            throw new IllegalArgumentException("properties does not contain context");
        }
        // Any Context is accepted here, but the banner provider casts it to Activity when it uses
        // it.
        context = (Context) properties.get("context");
        if(properties.get("controllerId") == null){
            throw new IllegalArgumentException("properties does not contain controllerId");
        }
        controllerId = (String)properties.get("controllerId");

        if(ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null) {
            throw new IllegalArgumentException("properties does not contain providerListener");
        }
        providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);

        if(properties.get("providerAd") == null){
            throw new IllegalArgumentException("properties does not contain providerAd");
        }

        // providerAd must be a ThirdPartyProviderAd, and its data must hold an ASYume object with
        // domain and server strings. Otherwise org.json throws JSONException, which propagates out
        // of the constructor.
        ThirdPartyProviderAd ad = (ThirdPartyProviderAd) properties.get("providerAd");

        domain = ad.getData().getJSONObject("ASYume").getString("domain");
        if(domain == null || domain.length() == 0) {
            throw new IllegalArgumentException("properties does not contain key 'domain");
        }

        server = ad.getData().getJSONObject("ASYume").getString("server");
        if(server == null || server.length() == 0) {
            throw new IllegalArgumentException("properties does not contain key 'server");
        }

        // One params object is built per config and handed out by getYuMeAdParams; only the server
        // and domain come from the ad data, and every other setting is fixed.
        yuMeAdParams = new YuMeAdParams();
        yuMeAdParams.adServerUrl = server;
        yuMeAdParams.domainId = domain;
        yuMeAdParams.storageSize = 10.0F;
        yuMeAdParams.adTimeout = 8;
        yuMeAdParams.videoTimeout = 8;
        yuMeAdParams.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
        yuMeAdParams.bSupportSurvey = true;

    }

}
