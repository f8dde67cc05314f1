/*
 * Tests Melbedex fetching against the local server that AdServerRule runs. The requested AdType
 * must match the kind of ad the served content yields, and mismatches, unknown content and network
 * failures all reach the listener's error. A request given a location id instead of a URL builds
 * an endpoint URL that carries the location, the metadata and fixed parameters. The third test
 * reads that URL from the "AdFactory" info log, because requestedUrl() never needs the server to
 * answer.
 */
package com.gardedor.android.melbedex;

import static com.melbedex.AdServerRule.await;
import static com.melbedex.AdServerRule.getAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.melbedex.AdServerRule;
import com.melbedex.common.AdRequest;
import com.melbedex.common.AdResponse;
import com.melbedex.common.AdType;
import com.melbedex.common.DisplayAd;
import com.melbedex.common.VideoAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MelbedexTest {
    /**
     * The rule serves whatever each test puts, under server.url(name).
     */
    @Rule
    public AdServerRule server = new AdServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getAdRequestsTheOverrideUrlAndTheContentTypePicksTheAd() throws Exception {
        server.put("vast.xml", AdServerRule.inlineVast(""));
        // The facade requests through server.ad, whose request records "OVERRIDE_URL" as its
        // location id, as the next assertions check.
        AdFacade video = server.ad(context, "vast.xml", AdType.Video);
        assertTrue(video.getAdResponse().getAd() instanceof VideoAd);
        assertTrue(server.received("/vast.xml"));
        assertEquals("OVERRIDE_URL", ((AdRequest) video.getAdResponse().getRequest()).getLocationId());
        // an activity's intent carries the response serialized, without the request's context
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A serialization round trip keeps the request URL but drops the context, which comes back
        // null.
        new ObjectOutputStream(bytes).writeObject(video.getAdResponse());
        AdResponse copy = (AdResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(server.url("vast.xml"), copy.getRequest().getUrl());
        assertNull(copy.getRequest().getContext());

        server.put("ad.html", "<p>ad</p>");
        AdServerRule.Listener listener = new AdServerRule.Listener();
        // The listener's facade is set asynchronously, hence the await.
        new Melbedex().getAd(new AdRequest(server.url("ad.html"), context, AdType.Display), listener);
        await("display ad", () -> listener.facade != null);
        assertTrue(listener.facade.getAdResponse().getAd() instanceof DisplayAd);
        assertEquals("<p>ad</p>", listener.facade.getAdResponse().getAd().getPayload());
    }

    @Test
    public void mismatchedUnknownOrFailedAnswersReachOnError() throws Exception {
        server.put("ad.html", "<p>ad</p>");
        server.put("vast.xml", AdServerRule.inlineVast(""));
        server.put("ad.js", "var a;");
        // HTML asked for as Video and VAST asked for as Display both fail as a type mismatch,
        // while JavaScript content fails as an unrecognized type.
        assertTrue(getAd(context, server.url("ad.html"), AdType.Video).error.getMessage().startsWith("Mismatched ad type"));
        assertTrue(getAd(context, server.url("vast.xml"), AdType.Display).error.getMessage().startsWith("Mismatched ad type"));
        assertEquals("Unrecognized mime-type returned", getAd(context, server.url("ad.js"), AdType.Display).error.getMessage());
        assertNotNull(getAd(context, server.url("missing.html"), AdType.Display).error);
        // A port is bound and released at once, so nothing listens on it and the request fails to
        // connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertNotNull(getAd(context, "http://127.0.0.1:" + closedPort + "/ad.html", AdType.Display).error);
    }

    @Test
    public void locationIdPicksTheEndpointAndParametersGoIntoTheUrl() {
        Melbedex melbedex = new Melbedex();
        Location location = new Location("gps");
        location.setLatitude(1.5);
        location.setLongitude(-2.25);
        melbedex.setLocation(location);
        Hashtable<String, String> metadata = new Hashtable<>();
        metadata.put("k", "v");
        melbedex.setMetadata(metadata);

        String numeric = requestedUrl(melbedex, "0042", AdType.Display);
        // A numeric id selects this endpoint, with the app's package name as "ai".
        assertTrue(numeric, numeric.startsWith("https://x.adserver.example/?ai=" + context.getPackageName() + "&"));
        // Metadata k=v is encoded twice: "=" becomes "%3D", then its "%" becomes "%25", giving
        // "k%253Dv". glt and glg come from the Location set above.
        for (String part : new String[] {"&l=0042&", "&t=h&", "&tpr=0&", "&spd=1&", "&glt=1.5&", "&glg=-2.25&", "&kvp=k%253Dv&", "&said=1&"}) {
            assertTrue(numeric + " lacks " + part, numeric.contains(part));
        }

        // OVERRIDE_URL without an override_url in the metadata is an ordinary id
        String named = requestedUrl(melbedex, "OVERRIDE_URL", AdType.Video);
        // The non-numeric id selects the VAST endpoint and goes into "rid".
        assertTrue(named, named.startsWith("https://adr-android-1.adserver.example/Feeds/AdDirector/VAST/2/?"));
        for (String part : new String[] {"&rid=OVERRIDE_URL&", "&strict=1&", "&delimiter=-&", "&t=x&"}) {
            assertTrue(named + " lacks " + part, named.contains(part));
        }
    }

    private String requestedUrl(Melbedex melbedex, String locationId, AdType type) {
        // The log is cleared first so that only this call's lines are searched.
        ShadowLog.clear();
        melbedex.getAd(context, locationId, type, new AdServerRule.Listener());
        String prefix = "Making ad call to ";
        await("ad call", () -> ShadowLog.getLogsForTag("AdFactory").stream().anyMatch(l -> l.msg.startsWith(prefix)));
        // The first INFO line under "AdFactory" is taken to be the call line, and the prefix is
        // cut off to leave the URL.
        return ShadowLog.getLogsForTag("AdFactory").stream().filter(l -> l.type == Log.INFO).findFirst().get().msg.substring(prefix.length());
    }
}
