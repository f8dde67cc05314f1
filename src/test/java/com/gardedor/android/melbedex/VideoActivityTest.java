/*
 * Drives VideoActivity and VpaidActivity with VAST that AdServerRule serves. render() has the
 * facade show the ad as an interstitial and takes the intent it starts; play() builds
 * VideoActivity from that intent, waits for the chosen media URI, sets a 20 s duration and calls
 * onPrepared. playTo() seeks and then advances the main looper 300 ms so that posted progress
 * checks run at the new position. Tests then assert the tracking paths the server receives,
 * whether the close ImageView has a drawable, back-press handling and finishing. The VPAID test
 * calls the page's "native" JavaScript bridge by reflection.
 */
package com.gardedor.android.melbedex;

import static com.melbedex.AdServerRule.await;
import static com.melbedex.AdServerRule.inlineVast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melbedex.AdServerRule;
import com.melbedex.common.AdType;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public AdServerRule server = new AdServerRule();

    /**
     * The host activity whose shadow records the interstitial's start intent.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the served VAST as an interstitial, as an app does. */
    private Intent render(String name, EnumSet<Melbedex.Style> styles) {
        server.ad(app, name, AdType.Video).renderAsInterstitial(app, styles);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts VideoActivity and plays the media player's part up to the start of playback. */
    private ActivityController<VideoActivity> play(String name, EnumSet<Melbedex.Style> styles) {
        Intent intent = render(name, styles);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // The media URI is set only after the VAST is fetched and a file chosen, so it is awaited.
        ShadowVideoView player = shadowOf(controller.get()._videoView);
        await("media file", () -> player.getVideoURIString() != null);
        // The mp4 file is the one played; the later case shows that a VAST with only a webm file
        // cannot be played.
        assertEquals(server.url("ad.mp4"), player.getVideoURIString());
        // With 20000 ms the quartiles fall at 5000, 10000 and 15000 ms, which the tests seek to.
        player.setDuration(20000);
        controller.get()._videoView.onPrepared(new MediaPlayer());
        return controller;
    }

    /**
     * Depth-first in child order, returning the first match at any depth, or null if none is
     * found.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void playTo(VideoActivity video, int position) {
        video._videoView.seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void vastInterstitialPlaysTheBestMediaFileAndTracksItsQuartiles() throws Exception {
        server.put("vast.xml", inlineVast(""));
        // FORCE_CLOSE_BUTTON makes the close button appear at the first quartile; the next test
        // shows that without it, no close button appears at 6000 ms.
        VideoActivity video = play("vast.xml", EnumSet.of(Melbedex.Style.FORCE_CLOSE_BUTTON)).get();
        server.awaitRequests("/track/impression", "/track/start");
        ViewGroup content = video.findViewById(android.R.id.content);
        ImageView close = find(content, ImageView.class);
        // While the close button has no drawable, back does not finish the activity.
        video.onBackPressed();
        assertFalse("back is ignored before the close button shows", video.isFinishing());
        assertNull(close.getDrawable());

        // 5000 of 20000 ms is 25%, the first quartile.
        playTo(video, 5000);
        assertNotNull(close.getDrawable());
        HoloCircularProgressBar ring = find(content, HoloCircularProgressBar.class);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertTrue(ring.getProgress() > 0);
        // Pausing, seeking and restarting the same player must still lead on to midpoint at 10000
        // ms.
        video._videoView.pause();
        playTo(video, 5000);
        video._videoView.start(); // the same player, started again without a new prepare
        playTo(video, 10000);
        server.awaitRequests("/track/midpoint");
        playTo(video, 15000);
        // The completion listener is invoked directly; it reports complete and finishes the
        // activity.
        shadowOf(video._videoView).getOnCompletionListener().onCompletion(null);
        server.awaitRequests("/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/complete");
        assertTrue(video.isFinishing());
    }

    @Test
    public void tapOpensTheClickThroughAndPauseResumeKeepsThePosition() throws Exception {
        server.put("vast.xml", inlineVast(""));
        ActivityController<VideoActivity> controller = play("vast.xml", null);
        VideoActivity video = controller.get();
        playTo(video, 6000);
        ImageView close = find((ViewGroup) video.findViewById(android.R.id.content), ImageView.class);
        assertNull("no close button at the first quartile without FORCE_CLOSE_BUTTON", close.getDrawable());

        // A touch-down on the video opens the click-through, with its query encoded as "?a%3D1",
        // unlike the VPAID path below, which passes "?a=1" through.
        video._videoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent click = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals(server.url("landing.html") + "?a%3D1", click.getDataString());
        server.awaitRequests("/track/click");

        controller.pause();
        // After resume the activity returns the player to 6000 ms, where it was at the pause.
        video._videoView.seekTo(0); // the player loses its place while paused
        controller.resume();
        assertEquals(6000, video._videoView.getCurrentPosition());
        // No progress for 5 s after resume shows the close button, so back then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull("a stalled resume shows the close button after 5 s", close.getDrawable());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void aPlayerErrorOrNoPlayableMediaFileEndsTheAd() throws Exception {
        server.put("vast.xml", inlineVast(""));
        VideoActivity video = play("vast.xml", null).get();
        // An unknown player error is reported with VAST code 900, and the activity finishes.
        shadowOf(video._videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        server.awaitRequests("/track/error?code=900");
        assertTrue(video.isFinishing());
        // The second idle runs after the log is cleared, so any "SugrVideoView" line would show
        // that polling continued; no receiver may remain registered either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("progress polling stops", ShadowLog.getLogsForTag("SugrVideoView").isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

        // The regex removes the mp4 files and leaves only webm, so no file is playable and the
        // activity finishes.
        server.put("webm.xml", inlineVast("").replaceAll("<MediaFile [^>]*video/mp4.*?</MediaFile>", ""));
        VideoActivity unplayable = Robolectric.buildActivity(VideoActivity.class, render("webm.xml", null)).setup().get();
        await("no media file", unplayable::isFinishing);
        // A VAST with no Ad makes the activity finish already during setup.
        server.put("no-ad.xml", "<VAST version=\"3.0\"></VAST>");
        assertTrue("no ad", Robolectric.buildActivity(VideoActivity.class, render("no-ad.xml", null)).setup().get().isFinishing());
    }

    @Test
    public void closeButtonShowsOnceTheAdIsSkippable() throws Exception {
        // A skipoffset of 8 s shows the close button at 8000 ms but not at 7000 ms.
        server.put("vast.xml", inlineVast("").replace("<Linear>", "<Linear skipoffset=\"00:00:08\">"));
        VideoActivity video = play("vast.xml", null).get();
        ImageView close = find((ViewGroup) video.findViewById(android.R.id.content), ImageView.class);
        playTo(video, 7000);
        assertNull(close.getDrawable());
        playTo(video, 8000);
        assertNotNull(close.getDrawable());
    }

    @Test
    public void wrapperTrackingIsMergedIntoTheFinalAd() throws Exception {
        server.put("inline.xml", inlineVast(""));
        server.put("wrapper.xml", "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>W</AdSystem>"
                + "<VASTAdTagURI>BASE/inline.xml</VASTAdTagURI><Impression>BASE/track/wrapper-impression</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">BASE/track/wrapper-start</Tracking></TrackingEvents>"
                + "</Linear></Creative></Creatives></Wrapper></Ad></VAST>");
        // Playing the wrapper makes the inline ad be fetched, and impression, start and click fire
        // for both the wrapper's and the inline's URLs.
        VideoActivity video = play("wrapper.xml", null).get();
        video._videoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        server.awaitRequests("/inline.xml", "/track/impression", "/track/wrapper-impression", "/track/start",
                "/track/wrapper-start", "/track/click");
        assertEquals(server.url("landing.html") + "?a%3D1", shadowOf(video).getNextStartedActivity().getDataString());
    }

    /**
     * Invokes the first public method with that name and fails if there is none; overloads are not
     * told apart.
     */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void vpaidInterstitialLoadsTheScriptAndItsEventsDriveTheTrackers() throws Exception {
        // Turns the webm file into a VPAID JavaScript file pointing at vpaid.js and removes the
        // mp4 file, so only the VPAID file remains.
        server.put("vpaid.xml", inlineVast("").replace("type=\"video/webm\"", "type=\"application/javascript\" apiFramework=\"VPAID\"")
                .replace("BASE/ad.webm", "BASE/vpaid.js").replace("<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">BASE/ad.mp4</MediaFile>", ""));
        Intent intent = render("vpaid.xml", null);
        assertEquals(VpaidActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VpaidActivity> controller = Robolectric.buildActivity(VpaidActivity.class, intent).setup();
        VpaidActivity vpaid = controller.get();
        WebView web = vpaid._webView;
        // The page is loaded with a base URL and must reference vpaid.js in a script src.
        await("VPAID page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src='" + server.url("vpaid.js") + "'"));

        Object bridge = shadowOf(web).getJavascriptInterface("native");
        // After the handshake the activity posts an initAd call, which arrives as a javascript:
        // URL once the looper runs.
        call(bridge, "onHandshakeComplete", "2.0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:getVPAIDAd().initAd("));
        call(bridge, "onAdVideoStart");
        call(bridge, "onAdVideoFirstQuartile");
        call(bridge, "onAdVideoMidpoint");
        call(bridge, "onAdVideoThirdQuartile");
        // With "undefined" as the URL and true as the last argument, the activity opens the ad's
        // own click-through; with false in the next call it opens nothing.
        call(bridge, "onAdClickThru", "undefined", "", true);
        assertEquals(server.url("landing.html?a=1"), shadowOf(vpaid).getNextStartedActivity().getDataString());
        call(bridge, "onAdClickThru", server.url("own.html"), "", false);
        assertNull("the ad opened its own page", shadowOf(vpaid).getNextStartedActivity());
        ShadowLog.clear();
        // A back press followed by the ad's stop must record close only once in the
        // "LinearTracker" log.
        vpaid.onBackPressed();
        call(bridge, "onAdStopped");
        server.awaitRequests("/track/impression", "/track/start", "/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/click");
        assertTrue(vpaid.isFinishing());
        assertEquals("close is tracked once", 1, ShadowLog.getLogsForTag("LinearTracker").stream().filter(l -> l.msg.equals("onClose")).count());
        // Destroying the activity destroys its web view.
        controller.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
