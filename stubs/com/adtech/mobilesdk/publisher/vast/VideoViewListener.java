// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.vast;

import com.adtech.mobilesdk.publisher.view.OpenLandingPageListener;

import java.util.Map;

public interface VideoViewListener {
    void onAdsPrepared();

    boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);

    void onLinearAdStarted(AdType adType, Map<AdType, CompanionView> companions);

    void onLinearAdStopped(AdType adType);
}
