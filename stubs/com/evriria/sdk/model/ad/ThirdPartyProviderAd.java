// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.model.ad;

import org.json.JSONObject;

/** A placement served by a third-party SDK; its data holds each adapter's settings. */
public class ThirdPartyProviderAd extends ProviderAd {
    private final JSONObject _data;

    public ThirdPartyProviderAd(JSONObject data) {
        _data = data;
    }

    public JSONObject getData() {
        return _data;
    }
}
