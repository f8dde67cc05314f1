// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.model.ad;

/** An ad placement the host hands to an adapter. */
public class ProviderAd {
}
