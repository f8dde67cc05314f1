/*
 * Robolectric tests of the MRAID display path. Each test starts with a banner ad served by
 * AdServerRule and rendered as a MelbedexMraidLayout in a plain activity, then drives its
 * MraidWebView's MraidApi bridge directly. Robolectric web views run no JavaScript, so events sent
 * to the page are read back as the last javascript: URL loaded, and a page load is simulated by
 * calling the web view client's onPageFinished by hand. Robolectric also starts no activity, so
 * tests build MraidExpandedActivity from the intent the SDK started. The tests walk the states
 * loading, default, expanded, resized and hidden, and check the intents the API starts.
 */
package com.melbedex.mraid;

import static com.melbedex.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardedor.android.melbedex.AdFacade;
import com.melbedex.AdServerRule;
import com.melbedex.common.AdType;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MraidTest {
    /**
     * The script is inserted just before the title element, so the head must contain a title for
     * the injection check to hold.
     */
    private static final String BANNER = "<html><head><title>ad</title></head><body><script>mraid.addEventListener('ready', function () {});</script></body></html>";

    @Rule
    public AdServerRule server = new AdServerRule();
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private ActivityController<Activity> appController;
    private Activity app;
    private MelbedexMraidLayout banner;
    private MraidWebView web;

    @Before
    public void showBanner() throws Exception {
        // setup carries the activity through create, start and resume, so views added to it are
        // attached to a window.
        appController = Robolectric.buildActivity(Activity.class).setup();
        app = appController.get();
        server.put("banner.html", BANNER);
        // ad throws unless an ad came back; rendering HTML as display is expected to give a
        // MelbedexMraidLayout, and the cast checks that.
        banner = (MelbedexMraidLayout) server.ad(app, "banner.html", AdType.Display).renderAsDisplay();
        FrameLayout root = new FrameLayout(app);
        root.addView(banner);
        app.setContentView(root);
        // The web view is the layout's first child; expand puts another view in that slot.
        web = (MraidWebView) banner.getChildAt(0);
        // Runs tasks posted with a delay of up to 100 ms during rendering, before any test reads
        // the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String lastEvent() {
        // Under Robolectric a loadUrl of a javascript: URL is only recorded, so this is the last
        // event the SDK sent to the page.
        return shadowOf(web).getLastLoadedUrl();
    }

    private void loadPage(MraidWebView view) {
        // Passes the base URL recorded by loadDataWithBaseURL, as a real finished load would.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void bannerLoadsTheAdWithTheMraidScriptAndBridge() {
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The proxy script becomes the head's first element, and the document from the title
        // onward follows unchanged.
        assertTrue(html, html.startsWith("<html><head><script type=\"text/javascript\">" + Util.MraidProxy + "</script><title>"));
        assertTrue(html.endsWith(BANNER.substring(BANNER.indexOf("<title>"))));
        assertEquals(server.url("banner.html"), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertSame(web._api, shadowOf(web).getJavascriptInterface("melbedexNative"));

        // the banner's activity ends: the shared web view goes with it, and a layout inflated
        // from XML has none to report focus to
        appController.pause().stop().destroy();
        // Destroying the banner's activity clears the static shared web view.
        assertNull(MelbedexMraidLayout._mraidWebView);
        // Passes as long as the call does not throw on a layout with no web view.
        new MelbedexMraidLayout(Robolectric.buildActivity(Activity.class).setup().get(), null).onWindowFocusChanged(true);
    }

    @Test
    public void stateQueriesAndEventsFollowThePage() throws Exception {
        MraidWebView.MraidApi api = web._api;
        // The state stays loading until the page finishes; that step then sends the ready event.
        assertEquals("loading", api.getState());
        loadPage(web);
        assertEquals("default", api.getState());
        assertEquals("javascript:mraid.__notifyListeners(\"ready\")", lastEvent());
        assertEquals("inline", api.getPlacementType());
        assertEquals("2.0", api.getVersion());
        // Viewability follows window focus, which the test supplies by hand.
        assertFalse(api.isViewable());
        banner.onWindowFocusChanged(true);
        assertTrue(api.isViewable());
        assertEquals("javascript:mraid.__notifyListeners(\"viewableChange\",true)", lastEvent());

        // Matches Robolectric's default display of 320 by 470.
        assertEquals("{\"width\":320,\"height\":470}", api.getScreenSize());
        assertEquals(banner.getRootView().getHeight(), new JSONObject(api.getMaxSize()).getInt("height"));

        JSONObject expand = new JSONObject(api.getExpandProperties());
        // The default expand width equals the screen width, 320.
        assertEquals(320, expand.getInt("width"));
        assertFalse(expand.getBoolean("useCustomClose"));
        api.setExpandProperties("{\"width\":200,\"height\":100,\"useCustomClose\":true}");
        expand = new JSONObject(api.getExpandProperties());
        assertEquals(200, expand.getInt("width"));
        assertTrue(expand.getBoolean("useCustomClose"));
        // isModal comes back true although the properties set did not include it.
        assertTrue(expand.getBoolean("isModal"));
        assertEquals("none", new JSONObject(api.getOrientationProperties()).getString("forceOrientation"));
        api.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        assertEquals("landscape", new JSONObject(api.getOrientationProperties()).getString("forceOrientation"));
        assertEquals("top-right", new JSONObject(api.getResizeProperties()).getString("customClosePosition"));

        api.setCurrentPosition("{\"x\":1}");
        // A write to the read-only position is answered with an error event naming the message and
        // the action.
        assertEquals("javascript:mraid.__notifyListeners(\"error\",\"currentPosition is read-only\",\"setCurrentPosition\")", lastEvent());
    }

    @Test
    public void expandMovesTheViewIntoTheActivityAndCloseBringsItBack() {
        loadPage(web);
        String position = web._api.getCurrentPosition();
        // a web view under Robolectric is never laid out, so only its place in the window counts
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // x is 0 because the banner sits at the root's left edge; y must equal the banner's place
        // in the window.
        assertTrue(position, position.startsWith("{\"x\":0,\"y\":" + at[1] + ","));
        // The string "undefined" counts as no URL, so the existing web view itself is expanded
        // rather than a second ad loaded.
        web._api.expand("undefined");
        assertEquals("expanded", web._api.getState());
        // Another view holds the banner's slot while the web view is detached and moved to the
        // expanded activity.
        assertTrue(banner.getChildAt(0) instanceof SpecialHelloKittyView);
        assertNull(web.getParent());
        assertEquals(position, web._api.getDefaultPosition());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MraidExpandedActivity.class.getName(), intent.getComponent().getClassName());
        // A one-part expand sends no ad response, only the show-close flag.
        assertFalse(intent.hasExtra(MraidExpandedActivity.EXTRA_AD_RESPONSE));
        assertTrue(intent.hasExtra(MraidExpandedActivity.EXTRA_SHOW_CLOSE));
        MraidExpandedActivity expanded = Robolectric.buildActivity(MraidExpandedActivity.class, intent).setup().get();
        // The expanded activity takes the very web view the banner held.
        assertSame(expanded.mraidWebView, web);
        ImageView close = expanded.findViewById(1337);
        assertNotNull(close.getDrawable());
        web._api.useCustomClose(true);
        // The close drawable is updated in a posted task, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(close.getDrawable());

        close.performClick();
        assertTrue(expanded.isFinishing());
        assertTrue(web._collapsing);
        // Closing only marks the web view as collapsing; it returns to the banner when the banner
        // regains window focus, which is faked here.
        banner.onWindowFocusChanged(true);
        assertSame(banner, web.getParent());
        // The holding view has been replaced, leaving the web view as the only child.
        assertEquals(1, banner.getChildCount());
        assertEquals("default", web._api.getState());
        assertFalse(web._collapsing);
    }

    @Test
    public void twoPartExpandOpensTheSecondAdExpanded() throws Exception {
        loadPage(web);
        server.put("expanded.html", "<p>more</p>");
        web._api.expand(server.url("expanded.html"));
        // With a URL, the second ad is fetched from the server in the background, so the test
        // waits for the start intent.
        await("expanded activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.hasExtra(MraidExpandedActivity.EXTRA_SHOW_CLOSE));
        // The first web view reports expanded while the second ad is shown.
        assertEquals("expanded", web._api.getState());

        ActivityController<MraidExpandedActivity> controller = Robolectric.buildActivity(MraidExpandedActivity.class, intent).setup();
        MraidWebView second = controller.get().mraidWebView;
        assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.endsWith("<p>more</p>"));
        loadPage(second);
        // The second ad is itself expanded from its first load.
        assertEquals("expanded", second._api.getState());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        banner.onWindowFocusChanged(true);
        // Backing out of the second ad brings the first back to default once the banner regains
        // focus.
        assertEquals("default", web._api.getState());
    }

    @Test
    public void displayInterstitialOpensTheActivityAndItsCloseButtonAndBackCloseIt() throws Exception {
        AdFacade ad = server.ad(app, "banner.html", AdType.Display);
        // The same AdFacade is rendered twice, closed once with the button and once with back, so
        // showing it again must still work.
        for (int i = 0; i < 2; i++) {
            ad.renderAsInterstitial(app, null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(MraidExpandedActivity.class.getName(), intent.getComponent().getClassName());
            MraidExpandedActivity activity = Robolectric.buildActivity(MraidExpandedActivity.class, intent).setup().get();
            loadPage(activity.mraidWebView);
            assertEquals("interstitial", activity.mraidWebView._api.getPlacementType());
            assertEquals("default", activity.mraidWebView._api.getState());
            ImageView close = activity.findViewById(1337);
            assertNotNull(close.getDrawable());
            if (i == 0) {
                close.performClick();
            } else {
                activity.onBackPressed();
            }
            assertTrue(activity.isFinishing());
            // Closing an interstitial leaves it hidden, not default as a collapsed banner would
            // be.
            assertEquals("hidden", activity.mraidWebView._api.getState());
        }
    }

    @Test
    public void closeAndResizeFollowTheState() {
        MraidWebView.MraidApi api = web._api;
        loadPage(web);
        api.resize();
        // Resize fails with an error event until resize properties have been set.
        assertEquals("javascript:mraid.__notifyListeners(\"error\",\"resize properties are not set\",\"resize\")", lastEvent());
        api.setResizeProperties("{\"width\":300,\"height\":100,\"offsetX\":0,\"offsetY\":0}");
        api.resize();
        assertEquals("resized", api.getState());
        // sizeChange carries the new width and height, 300 and 100, and the layout width follows.
        assertEquals("javascript:mraid.__notifyListeners(\"sizeChange\",300,100)", lastEvent());
        assertEquals(300, web.getLayoutParams().width);
        api.expand(null);
        // Expand is refused while resized.
        assertTrue(lastEvent(), lastEvent().contains("\"error\",\"expand is not allowed in state resized\""));
        api.close();
        assertEquals("default", api.getState());
        // Closing from resized returns to default and resets the width to -1, MATCH_PARENT.
        assertEquals(-1, web.getLayoutParams().width);
        api.close();
        // Closing from default hides the ad: the state becomes hidden and the view invisible.
        assertEquals("hidden", api.getState());
        assertEquals(View.INVISIBLE, web.getVisibility());
        api.close();
        // A further close on a hidden ad changes nothing.
        assertEquals("hidden", api.getState());
    }

    @Test
    public void openPlayVideoCalendarAndStorePictureDoTheirWork() throws Exception {
        MraidWebView.MraidApi api = web._api;
        api.open("https://example.com/landing");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/landing", open.getDataString());

        api.playVideo("https://example.com/clip.mp4");
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("https://example.com/clip.mp4", video.getDataString());

        // The start has a -05:00 offset and no seconds, the end is UTC with milliseconds; 10:00 at
        // -05:00 is 15:00 UTC. The description becomes the title.
        api.createCalendarEvent("{\"description\":\"Launch\",\"location\":\"Hall\",\"start\":\"2026-12-20T10:00-05:00\",\"end\":\"2026-12-20T16:30:00.000Z\"}");
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hall", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Instant.parse("2026-12-20T15:00:00Z").toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse("2026-12-20T16:30:00Z").toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        api.createCalendarEvent("{\"description\":\"Launch\",\"start\":\"tomorrow\"}");
        // An unparseable start starts no activity and sends an error event whose last argument is
        // the action name.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(lastEvent(), lastEvent().endsWith(",\"createCalendarEvent\")"));

        assertTrue(api.supports("calendar"));
        assertTrue(api.supports("storePicture"));
        assertFalse(api.supports("sms"));

        File picture = files.newFile("kitten.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        api.storePicture(picture.toURI().toString());
        File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kitten.png");
        // The copy into the public Pictures directory runs in the background, and the file can
        // exist before its three bytes are written, hence two waits.
        await("stored picture", stored::isFile);
        await("whole picture", () -> stored.length() == 3);
    }
}
