/*
 * Wraps a local HTTP server in a JUnit rule. Before each test it creates a temporary folder and
 * starts an AdServer over it on a free port; after the test it stops the server and deletes the
 * folder. Tests write files with put, which swaps BASE for the server's address so a served
 * document can point back at the same server. They then request those files through the SDK with
 * getAd or ad, which block by idling the main looper until the listener answers. received and
 * awaitRequests read the server's request log, and inlineVast builds a VAST document whose URLs
 * all start with BASE.
 */
package com.melbedex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gardedor.android.melbedex.AdFacade;
import com.gardedor.android.melbedex.Melbedex;
import com.melbedex.common.AdType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import adserver.AdServer;

/**
 * Runs the ad server stand-in on 127.0.0.1 over a temporary folder for one test.
 */
public class AdServerRule extends ExternalResource {
    /**
     * Not registered as a rule of its own: before and after create and delete it, so its lifetime
     * is tied to the server's.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private AdServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 lets the system pick a free port, so the real address is only known through url.
        server = new AdServer(folder.getRoot(), 0);
    }

    @Override
    protected void after() {
        // The server stops before the folder is deleted, so no request can read a file while it is
        // being removed.
        server.stop();
        folder.delete();
    }

    /** Serves the content under the name; "BASE" in it stands for this server's address. */
    public String put(String name, String content) throws Exception {
        // The server picks the content type from the name's extension and answers 404 for unknown
        // ones, so name must end in html, xml, js or mp4 to be served.
        Files.write(new File(folder.getRoot(), name).toPath(), withBase(content).getBytes(StandardCharsets.UTF_8));
        return url(name);
    }

    /** The content with "BASE" replaced by this server's address, e.g. "http://127.0.0.1:4321". */
    public String withBase(String content) {
        return content.replace("BASE", url("").replaceAll("/$", ""));
    }

    public String url(String name) {
        return server.url(name);
    }

    public boolean received(String path) {
        // The log holds each request's path and query exactly as received, and contains compares
        // whole strings, so a path with a query must match it character for character.
        return server.getRequests().contains(path);
    }

    /** Waits for every path to reach the server. */
    public void awaitRequests(String... paths) {
        for (String path : paths) {
            // Each path gets its own ten-second budget, so the whole call can wait up to ten
            // seconds per path.
            await("request " + path, () -> received(path));
        }
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Runs whatever the code under test posted to the main looper; without this, a
            // callback posted there would never run and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short pause lets the server's and SDK's background threads make progress
                // between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // BooleanSupplier callers cannot handle a checked exception, so an interrupt
                // becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Requests a URL as an app does: location id OVERRIDE_URL with metadata override_url. */
    public static Listener getAd(Context context, String url, AdType type) {
        // A fresh instance per call keeps metadata from leaking between requests.
        Melbedex melbedex = new Melbedex();
        Hashtable<String, String> metadata = new Hashtable<>();
        metadata.put("override_url", url);
        melbedex.setMetadata(metadata);
        Listener listener = new Listener();
        melbedex.getAd(context, "OVERRIDE_URL", type, listener);
        // onAdUnavailable sets neither field, so an unavailable answer ends in a timeout failure
        // here.
        await("ad answer", () -> listener.facade != null || listener.error != null);
        return listener;
    }

    /** The served file's ad, which must come back. */
    public AdFacade ad(Context context, String name, AdType type) {
        Listener listener = getAd(context, url(name), type);
        if (listener.error != null) {
            // The listener's exception is kept as the cause so the test report shows why the
            // request failed.
            throw new AssertionError("no ad", listener.error);
        }
        // Non-null here: the wait only ended because facade or error was set, and error is null.
        return listener.facade;
    }

    /**
     * Both fields are volatile so the polling loop in await sees writes made from another thread.
     */
    public static class Listener implements Melbedex.IAdListener {
        public volatile AdFacade facade;
        public volatile Exception error;

        @Override
        public void onAdAvailable(AdFacade response) {
            facade = response;
        }

        @Override
        public void onAdUnavailable() {
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
        }
    }

    /** An inline VAST ad whose media file, tracking and click URLs are on this server. */
    public static String inlineVast(String extra) {
        // extra is placed inside InLine after Creatives. The server's type table maps mp4 but not
        // webm, so of the two media files only ad.mp4 can be served.
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>Test</AdSystem><AdTitle>Sample</AdTitle>"
                + "<Error>BASE/track/error?code=[ERRORCODE]</Error>"
                + "<Impression>BASE/track/impression</Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:20</Duration>"
                + "<TrackingEvents>"
                + "<Tracking event=\"start\">BASE/track/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">BASE/track/firstQuartile</Tracking>"
                + "<Tracking event=\"midpoint\">BASE/track/midpoint</Tracking>"
                + "<Tracking event=\"thirdQuartile\">BASE/track/thirdQuartile</Tracking>"
                + "<Tracking event=\"complete\">BASE/track/complete</Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>BASE/landing.html?a=1</ClickThrough>"
                + "<ClickTracking>BASE/track/click</ClickTracking></VideoClicks>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/webm\" width=\"640\" height=\"360\">BASE/ad.webm</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">BASE/ad.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives>"
                + extra
                + "</InLine></Ad></VAST>";
    }
}
