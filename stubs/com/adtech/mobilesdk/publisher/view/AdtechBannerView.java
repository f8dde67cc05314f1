// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

/** Fetches nothing: load() shows a word naming it and reports success, or failure with no ad configuration. */
public class AdtechBannerView extends TextView {
    private AdtechAdConfiguration _configuration;
    private AdtechBannerViewCallback _callback;

    public AdtechBannerView(Context context) {
        super(context);
    }

    public void setAdConfiguration(AdtechAdConfiguration configuration) {
        _configuration = configuration;
    }

    public void setViewCallback(AdtechBannerViewCallback callback) {
        _callback = callback;
    }

    public void load() {
        if (_configuration == null) {
            _callback.onAdFailure();
            return;
        }
        setText("AdTech banner");
        _callback.onAdSuccess();
    }
}
