/*
 * Runs under Robolectric to check how AdNetworkRequest turns a raw network response into an
 * AdResponse, and which User-agent header it sends. parse builds a request for a fixed local URL,
 * with both other constructor arguments null, and feeds it the same UTF-8 body with an optional
 * content type.
 */
package com.melbedex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.vindico.volley.NetworkResponse;
import com.android.vindico.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Response<AdResponse> parse(AdType type, String contentType) {
        // A case-insensitive map, so the request finds the header whatever case its own lookup
        // uses.
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (contentType != null) {
            headers.put("content-type", contentType);
        }
        AdNetworkRequest request = new AdNetworkRequest(new AdRequest("http://127.0.0.1/ad", context, type), null, null);
        // "é" is two bytes in UTF-8; if those bytes were read as Latin-1 they would become two
        // characters, so the payload check shows how the body was decoded.
        return request.parseNetworkResponse(new NetworkResponse("<p>é</p>".getBytes(StandardCharsets.UTF_8), headers));
    }

    @Test
    public void contentTypeDecidesTheAdAndTheBodyIsUtf8() {
        // A missing content type fails the parse with exactly this message.
        assertEquals("No content type returned in the response. Unable to proceed", parse(AdType.Display, null).error.getMessage());
        // The header declares iso-8859-1, yet the payload must still equal the UTF-8 text, so the
        // charset parameter does not decide the decoding.
        Response<AdResponse> html = parse(AdType.Display, "text/html; charset=iso-8859-1");
        assertTrue(html.result.getAd() instanceof DisplayAd);
        assertEquals("<p>é</p>", html.result.getAd().getPayload());
        // The content type picks the ad kind: text/html gives a DisplayAd, application/xml a
        // VideoAd, and text/plain a failed response.
        assertTrue(parse(AdType.Video, "application/xml").result.getAd() instanceof VideoAd);
        assertFalse(parse(AdType.Video, "text/plain").isSuccess());
    }

    @Test
    public void userAgentNamesTheSdkTheDeviceAndTheApp() throws Exception {
        String agent = new AdNetworkRequest(new AdRequest("http://127.0.0.1/ad", context, AdType.Display), null, null)
                .getHeaders().get("User-agent");
        // The SDK version is written into the expected prefix, so this check breaks whenever that
        // version changes.
        assertTrue(agent, agent.startsWith("Melbedex/1.0.2 (Linux; U; Android "));
        assertTrue(agent, agent.contains(") Unknown (" + context.getPackageName() + "; "));
        assertTrue(agent, agent.endsWith(" (NotMozilla)"));
        // without a context only the app's part is left out
        String bare = AdNetworkRequest.getDefaultUserAgent(null);
        assertFalse(bare, bare.contains(context.getPackageName()));
        assertTrue(bare, bare.contains(") Dalvik/"));
    }
}
