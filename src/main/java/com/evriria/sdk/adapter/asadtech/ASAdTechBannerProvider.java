/*
 * Shows an ASAdTech banner inside a host-supplied ViewGroup and reports its progress to the host's
 * ProviderListener. getInstance first checks that the AdtechBannerView class can be found, so a
 * host without that library gets an IllegalStateException and can move on. The private constructor
 * then takes the target ViewGroup and builds a BaseConfig from the same Properties. requestBanner
 * creates a banner view on each call, configures it from that BaseConfig, adds it to the target
 * group and starts loading.
 */
package com.evriria.sdk.adapter.asadtech;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.adtech.mobilesdk.publisher.view.BannerResizeBehavior;
import com.adtech.mobilesdk.publisher.view.BannerResizeProperties;
import com.evriria.sdk.adapter.BannerProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;

import java.util.Properties;

/**
 * This is the Banner provider for ASAdTech.
 */
public class ASAdTechBannerProvider implements BannerProvider {

    private BaseConfig config = null;
    private ViewGroup bannerView = null;

    /**
     * The viewGroup check runs before BaseConfig is built, so a missing group fails with
     * IllegalArgumentException even when the other entries are valid. A value that is not a
     * ViewGroup fails the cast with ClassCastException.
     */
    private ASAdTechBannerProvider(Properties properties) throws Exception {
        Log.i("ASAdTechBannerProvider", "Properties.toString(): " + properties);
        if (properties.get("viewGroup") == null) {
            throw new IllegalArgumentException("properties does not contain viewGroup");
        }
        bannerView = (ViewGroup) properties.get("viewGroup");

        config = new BaseConfig(properties);
    }

    public static Provider getInstance(Properties properties) throws Exception {
        if (!ReflectionUtils.canFindClass("com.adtech.mobilesdk.publisher.view.AdtechBannerView")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        return new ASAdTechBannerProvider(properties);
    }

    @Override
    public void requestBanner() {
        // Each call builds a fresh view. Nothing here removes views that earlier calls added to
        // bannerView.
        AdtechBannerView view = new AdtechBannerView(config.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Alias, domain and both ids come from BaseConfig, which has already rejected empty
        // strings and unparsable ids, so these setters get checked values.
        AdtechAdConfiguration adConfig = new AdtechAdConfiguration("SampleApp");
        adConfig.setAlias(config.getAlias());
        adConfig.setDomain(config.getDomain());
        adConfig.setNetworkId(config.getNetworkId());
        adConfig.setSubnetworkId(config.getSubNetworkId());

        view.setAdConfiguration(adConfig);

        // A loaded banner is the impression and a failed one a failure, so the host can fail over.
        // The other overrides only forward to the superclass.
        view.setViewCallback(new AdtechBannerViewCallback() {

            @Override
            public void onAdSuspend() {
                super.onAdSuspend();
            }

            @Override
            public void onAdResume() {
                super.onAdResume();
            }

            @Override
            public void onAdLeave() {
                super.onAdLeave();
            }

            @Override
            public void onAdSuccess() {
                super.onAdSuccess();
                // The impression is reported only after the superclass handler has run. A failure
                // is reported the same way below.
                config.getProviderListener().onProviderImpression();
            }

            @Override
            public void onAdSuccessWithSignal(int... signal) {
                super.onAdSuccessWithSignal(signal);
            }

            @Override
            public void onAdFailure() {
                super.onAdFailure();
                config.getProviderListener().onProviderFailure();
            }

            @Override
            public void onAdFailureWithSignal(int... signal) {
                super.onAdFailureWithSignal(signal);
            }

            @Override
            public BannerResizeBehavior onAdWillResize(BannerResizeProperties properties) {
                return super.onAdWillResize(properties);
            }

            @Override
            public void onAdDidResize(BannerResizeProperties properties) {
                super.onAdDidResize(properties);
            }
        });
        // The attempt is reported before the view is attached and before load() runs.
        config.getProviderListener().onProviderAttempt();
        bannerView.addView(view);
        // The view is attached before load() is called, so the banner loads while it is already in
        // the host's layout.
        view.load();
    }
}
