/*
 * Checks a Properties bag for the values an ad provider needs and keeps them for reading through
 * getters. The constructor does all the work in a fixed order: context, controllerId, the listener
 * registered for that controllerId, providerAd, then the optional isDebug flag. It stops at the
 * first missing value with an IllegalArgumentException. Once built, the fields are only read.
 */
package com.evriria.sdk.adapter.asaerserv;

import android.app.Activity;
import android.content.Context;

import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ProviderAd;

import java.util.Properties;

import org.json.JSONException;

public class BaseProviderConfiguration {

    private Context context;
    private ProviderListener providerListener;
    private boolean isDebug;

    private String controllerId;
    private ProviderAd providerAd;

    public Context getContext() {
        return context;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public String getControllerId() {
        return controllerId;
    }

    public ProviderAd getProviderAd() {
        return providerAd;
    }

    public BaseProviderConfiguration(Properties properties) throws JSONException {
        if (properties.get("context") == null) {
            throw new IllegalArgumentException("properties does not contain context");
        }
        // The value must be an Activity, not just any Context, or this cast throws
        // ClassCastException.
        context = (Activity) properties.get("context");

        if (properties.get("controllerId") == null) {
            throw new IllegalArgumentException("properties does not contain controllerId");
        }

        controllerId = (String) properties.get("controllerId");

        // The listener is looked up in ProviderListenerLocator by controllerId rather than read
        // from the properties.
        if (ProviderListenerLocator.getInstance().getProviderListener(controllerId) == null) {
            throw new IllegalArgumentException("properties does not contain providerListener");
        }
        providerListener = ProviderListenerLocator.getInstance().getProviderListener(controllerId);

        if (properties.get("providerAd") == null) {
            throw new IllegalArgumentException("properties does not contain providerAd");
        }

        // An absent flag means false; a present value must be a Boolean or the cast throws.
        isDebug = properties.get("isDebug") != null && (Boolean) properties.get("isDebug");
        providerAd = (ProviderAd) properties.get("providerAd");
    }
}
