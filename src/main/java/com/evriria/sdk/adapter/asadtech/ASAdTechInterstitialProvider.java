/*
 * Launches an ASAdTech video interstitial in a separate AdTechActivity and passes that activity's
 * events on to the host's ProviderListener. A single shared instance sits behind a lock.
 * getInstance with properties checks that the video class can be found, creates the instance if
 * needed and reconfigures it on every call. The no-argument getInstance lets the activity reach
 * that same instance. configure must run before requestInterstitial or any fire method, because
 * they all read baseConfig.
 */
package com.evriria.sdk.adapter.asadtech;

import android.content.Intent;
import android.os.Bundle;

import com.evriria.sdk.adapter.InterstitialProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;

import java.util.Properties;

/**
 * This is an interstitial provider type for ASAdTech
 */
public class ASAdTechInterstitialProvider implements InterstitialProvider {
    /**
     * This stays null until configure succeeds.
     */
    private BaseConfig baseConfig;

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public void configure(Properties properties) throws Exception {
        this.baseConfig = new BaseConfig(properties);
    }

    private static ASAdTechInterstitialProvider instance = null;
    /**
     * This lock guards the creation and configuration of the shared instance.
     */
    private static Object monitor = new Object();

    public static Provider getInstance(Properties properties) throws Exception {
        if (!ReflectionUtils.canFindClass("com.adtech.mobilesdk.publisher.vast.AdtechVideoView")) {
            throw new IllegalStateException("could not find class.  failing over");
        }

        synchronized (monitor) {
            if (instance == null) {
                instance = new ASAdTechInterstitialProvider();
            }
            // Each call replaces the config, so the context and listener of the latest request
            // receive all later events. If BaseConfig throws, the instance keeps its previous
            // config.
            instance.configure(properties);
        }

        return instance;
    }

    /**
     * This never configures the instance. If it runs first, baseConfig is null and every method
     * that reads it fails.
     */
    public static Provider getInstance() {
        synchronized (monitor) {
            if (instance == null) {
                instance = new ASAdTechInterstitialProvider();
            }
        }
        return instance;
    }

    @Override
    public void requestInterstitial() {
        // The attempt is reported before the activity starts.
        baseConfig.getProviderListener().onProviderAttempt();

        Intent intent = new Intent(baseConfig.getContext(), AdTechActivity.class);
        Bundle bundle = new Bundle();
        // controllerId is not checked by BaseConfig and may be null here.
        bundle.putString("controllerId", baseConfig.getControllerId());
        intent.putExtra("payload", bundle);
        baseConfig.getContext().startActivity(intent);
    }

    public void fireImpressionEvent() {
        baseConfig.getProviderListener().onProviderImpression();
    }

    public void fireClickEvent() {
        baseConfig.getProviderListener().onProviderClicked();
    }

    public void fireDismissEvent() {
        baseConfig.getProviderListener().onProviderDismissed();
    }

    public void fireFinishEvent() {
        baseConfig.getProviderListener().onProviderFinished();
    }

    public void fireFailureEvent() {
        baseConfig.getProviderListener().onProviderFailure();
    }
}
