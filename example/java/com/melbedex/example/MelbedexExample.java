/*
 * Runs the SDK end to end under Robolectric. It starts an AdServer on port 8089 that serves files
 * from example/ads, then asks Melbedex for a display ad and a VAST video ad, showing the first as
 * a banner and the second as an interstitial. It then acts as a mediation host: it registers a
 * PrintingListener under the id "example" and asks two adapter providers, configured through one
 * Properties bag, for a banner and an interstitial. The SDK posts its work to the main looper, so
 * waitFor keeps idling that looper, and the shared _ad field carries each getAd result out of its
 * listener. The steps must stay in this order, because each getNextStartedActivity call removes
 * the intent it returns.
 */
package com.melbedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evriria.sdk.ASAdView;
import com.evriria.sdk.adapter.BannerProvider;
import com.evriria.sdk.adapter.InterstitialProvider;
import com.evriria.sdk.adapter.asadtech.ASAdTechBannerProvider;
import com.evriria.sdk.adapter.asyume.ASYumeInterstitialProvider;
import com.evriria.sdk.adapter.asyume.YuMeActivity;
import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;
import com.gardedor.android.melbedex.AdFacade;
import com.gardedor.android.melbedex.Melbedex;
import com.gardedor.android.melbedex.VideoActivity;
import com.gardedor.android.sugr.SugrVideoView;
import com.melbedex.common.AdType;

import java.io.File;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * Plays an app's part and the mediation host's part against the ad server stand-in, printing what
 * comes back at each step. Runs under Robolectric: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class MelbedexExample {
    /**
     * Written by the listener inside getAd and polled by waitFor. It is cleared before each
     * request so that the previous ad is not mistaken for the new one.
     */
    private AdFacade _ad;

    @Test
    public void run() throws Exception {
        // server.url(name) gives the address of a file served from the folder, and server.url("")
        // gives the base address handed to the interstitial adapter below.
        AdServer server = new AdServer(new File("example/ads"), 8089);
        // setup() takes the activity through create, start and resume, so it can host views and
        // start other activities.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The app: a display ad shown as a banner
        AdFacade display = getAd(app, server.url("banner.html"), AdType.Display);
        // The payload is the ad's HTML text, and its length only shows that a response arrived.
        System.out.println("example: display ad received, " + display.getAdResponse().getAd().getPayload().length() + " characters of HTML");
        // The returned view is attached to the activity, so it is laid out the way an app's banner
        // would be.
        View banner = display.renderAsDisplay();
        app.setContentView(banner);
        System.out.println("example: banner shown as " + banner.getClass().getSimpleName());

        // The app: a VAST ad shown as an interstitial
        AdFacade video = getAd(app, server.url("vast.xml"), AdType.Video);
        System.out.println("example: video ad received, " + video.getAdResponse().getAd().getClass().getSimpleName());
        // Unlike renderAsDisplay, this returns no view; it starts an activity from app, and the
        // next line reads that activity's intent back from the shadow.
        video.renderAsInterstitial(app, EnumSet.of(Melbedex.Style.FORCE_CLOSE_BUTTON));
        // Robolectric records started intents instead of launching them, and this call returns the
        // oldest one and removes it. It returns null if nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("example: activity started: " + intent.getComponent().getClassName());
        // The recorded intent is not launched by itself, so the player activity is built from it
        // here.
        Activity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The video view sits somewhere below the content root, so the tree is searched depth
        // first.
        SugrVideoView videoView = findVideoView((ViewGroup) player.findViewById(android.R.id.content));
        // The URI is set by work posted to the main looper, so the wait keeps idling it. If it
        // gives up after its 1000 rounds, the next line prints null.
        waitFor(() -> shadowOf(videoView).getVideoURIString() != null);
        System.out.println("example: playing " + shadowOf(videoView).getVideoURIString());
        // No real media player runs here, so the shadow is given a duration of 15000 ms before
        // onPrepared is invoked directly.
        shadowOf(videoView).setDuration(15000);
        videoView.onPrepared(new MediaPlayer()); // the media player's part: the video is ready

        // The mediation host: its listener, then one adapter banner and one adapter interstitial
        ProviderListener listener = new PrintingListener();
        // The same string is passed as controllerId below, and the listener object itself is
        // passed as providerListener.
        ProviderListenerLocator.getInstance().registerProviderListener("example", listener);
        // Properties is a Hashtable, which rejects null values, so every value put here must be
        // non-null.
        Properties properties = new Properties();
        properties.put("context", app);
        properties.put("controllerId", "example");
        properties.put("providerListener", listener);
        properties.put("viewGroup", new ASAdView(app));
        // One JSON section per adapter. The ASYume section's server is the local AdServer's base
        // address, so the interstitial requests go to it.
        properties.put("providerAd", new ThirdPartyProviderAd(new JSONObject(
                "{\"ASAdTech\":{\"domain\":\"a.example\",\"alias\":\"home\",\"networkID\":\"42\",\"subNetworkID\":\"7\"},"
                        + "\"ASYume\":{\"domain\":\"211yCcbVJNQ\",\"server\":\"" + server.url("") + "\"}}")));
        ((BannerProvider) ASAdTechBannerProvider.getInstance(properties)).requestBanner();
        ((InterstitialProvider) ASYumeInterstitialProvider.getInstance(properties)).requestInterstitial();
        // requestInterstitial started YuMeActivity, and its intent is read back the same way as
        // the video's.
        intent = shadowOf(app).getNextStartedActivity();
        System.out.println("example: activity started: " + intent.getComponent().getClassName());
        // Only create() is needed: YuMeActivity.onCreate reaches playVideo, which hands the
        // activity to the provider so it can set the ad up. Idling the looper next runs what that
        // posted.
        Robolectric.buildActivity(YuMeActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();

        // The pause gives the tracking requests time to arrive before stop shuts the server down.
        Thread.sleep(500); // lets the tracking requests reach the server's log
        server.stop();
    }

    /**
     * A fresh Melbedex is built for each call and pointed at url through the override_url
     * metadata, with "OVERRIDE_URL" as the placement. The call then blocks in waitFor until
     * onAdAvailable fills _ad. If the SDK reports no ad or an error, _ad stays null, and null is
     * returned after waitFor's 1000 rounds of at least 10 ms each.
     */
    private AdFacade getAd(Activity app, String url, AdType type) throws InterruptedException {
        Melbedex melbedex = new Melbedex();
        Hashtable<String, String> metadata = new Hashtable<String, String>();
        metadata.put("override_url", url);
        melbedex.setMetadata(metadata);
        _ad = null;
        melbedex.getAd(app, "OVERRIDE_URL", type, new Melbedex.IAdListener() {
            @Override
            public void onAdAvailable(AdFacade response) {
                _ad = response;
            }

            @Override
            public void onAdUnavailable() {
                System.out.println("example: no ad");
            }

            @Override
            public void onError(Exception ex) {
                System.out.println("example: error " + ex);
            }
        });
        waitFor(() -> _ad != null);
        return _ad;
    }

    /**
     * Searches depth first, in child order, and returns the first SugrVideoView found. Each
     * ViewGroup is searched fully before its later siblings are tried; null is returned if the
     * tree has none.
     */
    private static SugrVideoView findVideoView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            SugrVideoView found = child instanceof SugrVideoView ? (SugrVideoView) child
                    : child instanceof ViewGroup ? findVideoView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs what the SDK posted to the main thread until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so this returns at once if it already holds.
        // Otherwise each of up to 1000 rounds runs every pending main-looper task, then sleeps 10
        // ms. It returns silently either way, leaving the caller to check the result.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Prints one line per callback, so the output shows the order in which the providers report
     * attempt, impression, click, dismissal, finish or failure.
     */
    private static class PrintingListener implements ProviderListener {
        public void onProviderAttempt() { System.out.println("example: host hears attempt"); }
        public void onProviderImpression() { System.out.println("example: host hears impression"); }
        public void onProviderClicked() { System.out.println("example: host hears clicked"); }
        public void onProviderDismissed() { System.out.println("example: host hears dismissed"); }
        public void onProviderFinished() { System.out.println("example: host hears finished"); }
        public void onProviderFailure() { System.out.println("example: host hears failure"); }
    }
}
