// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.vast;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

/** Where a video ad is requested from, and which linear ads. */
public class AdtechVideoConfiguration extends AdtechAdConfiguration {
    private AdType[] _linearAdTypes;

    public AdtechVideoConfiguration(String appName) {
        super(appName);
    }

    public void setLinearAdTypes(AdType... types) {
        _linearAdTypes = types;
    }
}
