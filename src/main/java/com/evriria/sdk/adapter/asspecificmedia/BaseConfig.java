/*
 * Reads and checks the properties shared by the Melbedex providers: an Activity context, a
 * controllerId, the listener registered for it, and a locationId taken from the ad's JSON data.
 * Each check throws IllegalArgumentException on the first missing value, and the object is only
 * read afterwards.
 */
package com.evriria.sdk.adapter.asspecificmedia;

import android.app.Activity;
import android.content.Context;

import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;

import java.util.Properties;

import org.json.JSONException;

public class BaseConfig {
    private Context context;
    private ProviderListener providerListener;

    private String controllerId;
    private String locationId;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getControllerId() {
        return controllerId;
    }

    public BaseConfig(Properties properties) throws JSONException {
        if (properties.get("context") == null) {
            throw new IllegalArgumentException("properties does not contain context");
        }
        context = (Activity) properties.get("context");

        if (properties.get("controllerId") == null) {
            throw new IllegalArgumentException("properties does not contain controllerId");
        }

        controllerId = (String) properties.get("controllerId");

        // The listener is fetched from ProviderListenerLocator by controllerId, so one must
        // already be registered for that id before a provider can be built.
        if (ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null) {
            throw new IllegalArgumentException("properties does not contain providerListener");
        }
        providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);

        if (properties.get("providerAd") == null) {
            throw new IllegalArgumentException("properties does not contain providerAd");
        }

        // providerAd must be a ThirdPartyProviderAd whose data holds an ASSpecificMedia object
        // with a locationId string. org.json throws JSONException when either key is missing, and
        // that exception propagates out of the constructor.
        locationId = ((ThirdPartyProviderAd) properties.get("providerAd")).getData().getJSONObject("ASSpecificMedia").getString("locationId");
        if (locationId == null || locationId.length() == 0) {
            throw new IllegalArgumentException("properties does not contain key 'locationId");
        }

        if (properties.get("controllerId") == null) {
            throw new IllegalArgumentException("properties does not contain key 'controllerId");
        }

        controllerId = (String) properties.get("controllerId");
    }
}
