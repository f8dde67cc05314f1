// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.adapter;

public interface BannerProvider extends Provider {
    void requestBanner();
}
