// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.controller.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's listeners, by controller id. */
public class ProviderListenerLocator {
    private static final ProviderListenerLocator INSTANCE = new ProviderListenerLocator();
    private final Map<String, ProviderListener> _listeners = new ConcurrentHashMap<String, ProviderListener>();

    public static ProviderListenerLocator getInstance() {
        return INSTANCE;
    }

    public void registerProviderListener(String controllerId, ProviderListener listener) {
        _listeners.put(controllerId, listener);
    }

    public ProviderListener getProviderListener(String controllerId) {
        return _listeners.get(controllerId);
    }
}
