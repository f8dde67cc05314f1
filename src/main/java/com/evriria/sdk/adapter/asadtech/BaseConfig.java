/*
 * Reads and checks the settings that the ASAdTech banner and interstitial providers share, taken
 * from a Properties map. The constructor does all the work. It requires the context,
 * providerListener and providerAd entries and takes controllerId as given. It reads domain, alias,
 * networkID and subNetworkID from the ASAdTech object inside the ad's JSON data. Any missing or
 * unusable value stops construction with an exception, so a built instance has a non-empty domain
 * and alias and non-null ids.
 */
package com.evriria.sdk.adapter.asadtech;

import android.app.Activity;
import android.content.Context;

import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;

import java.util.Properties;

import org.json.JSONException;

public class BaseConfig {
    private Context context;
    private ProviderListener providerListener;
    private String controllerId;
    private Integer networkId;
    private Integer subNetworkId;
    private String domain;
    private String alias;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public String getControllerId() {
        return controllerId;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public Integer getSubNetworkId() {
        return subNetworkId;
    }

    public String getAlias() {
        return alias;
    }

    public String getDomain() {
        return domain;
    }

    public BaseConfig(Properties properties) throws JSONException {
        if (properties.get("context") == null) {
            throw new IllegalArgumentException("properties does not contain context");
        }
        // A context that is not an Activity fails this cast with ClassCastException.
        context = (Activity) properties.get("context");

        if (properties.get("providerListener") == null) {
            throw new IllegalArgumentException("properties does not contain providerListener");
        }
        providerListener = (ProviderListener) properties.get("providerListener");

        // Only providerAd is checked before controllerId is read, so controllerId can be null.
        if (properties.get("providerAd") == null) {
            throw new IllegalArgumentException("properties does not contain providerAd");
        }
        controllerId = (String) properties.get("controllerId");

        if (properties.get("providerAd") == null) {
            throw new IllegalArgumentException("properties does not contain providerAd");
        }
        ThirdPartyProviderAd providerAd = (ThirdPartyProviderAd) properties.get("providerAd");
        // org.json's getJSONObject and getString throw JSONException when the ASAdTech object or
        // the key is missing, and the constructor passes that exception on.
        domain = providerAd.getData().getJSONObject("ASAdTech").getString("domain");
        if (domain == null || domain.length() == 0) {
            throw new IllegalArgumentException("providerAd does not contain domain");
        }

        alias = providerAd.getData().getJSONObject("ASAdTech").getString("alias");
        if (alias == null || alias.length() == 0) {
            throw new IllegalArgumentException("providerAd does not contain alias");
        }

        // For example, "1234" gives 1234. "12a" throws NumberFormatException, which is caught, so
        // networkId stays null and the check below throws IllegalArgumentException instead.
        try {
            networkId = Integer.valueOf(providerAd.getData().getJSONObject("ASAdTech").getString("networkID"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (networkId == null) {
            throw new IllegalArgumentException("providerAd does not contain networkID");
        }

        // subNetworkID is handled the same way as networkID: an unparsable value leads to the null
        // check below.
        try {
            subNetworkId = Integer.valueOf(providerAd.getData().getJSONObject("ASAdTech").getString("subNetworkID"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (subNetworkId == null) {
            throw new IllegalArgumentException("providerAd does not contain subNetworkID");
        }
    }
}
