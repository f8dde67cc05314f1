// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.view;

/** Banner events; each does nothing unless overridden. */
public class AdtechBannerViewCallback {
    public void onAdSuspend() {
    }

    public void onAdResume() {
    }

    public void onAdLeave() {
    }

    public void onAdSuccess() {
    }

    public void onAdSuccessWithSignal(int... signal) {
    }

    public void onAdFailure() {
    }

    public void onAdFailureWithSignal(int... signal) {
    }

    /** Null: the SDK's own behaviour. */
    public BannerResizeBehavior onAdWillResize(BannerResizeProperties properties) {
        return null;
    }

    public void onAdDidResize(BannerResizeProperties properties) {
    }
}
