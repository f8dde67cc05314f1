// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.adapter;

/** What an adapter's getInstance hands back to the host. */
public interface Provider {
}
