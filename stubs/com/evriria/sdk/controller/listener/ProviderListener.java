// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.controller.listener;

/** How an adapter tells the host what became of its request. */
public interface ProviderListener {
    void onProviderAttempt();
    void onProviderImpression();
    void onProviderClicked();
    void onProviderDismissed();
    void onProviderFinished();
    void onProviderFailure();
}
