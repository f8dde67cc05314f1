/*
 * Tests the VAST layer beneath the video activities: VastRequestManager parsing and following
 * wrappers, VastSelector picking a creative and a media file, LinearTracker and the tracker
 * logging under "AdtricityTracker" firing URLs, and SugrEngine handing trackers to a view.
 * resolve() passes XML through server.withBase to VastRequestManager and waits for its first
 * report. parse() casts that report to Vast, so it throws ClassCastException if the report was an
 * error. Player is an ISugrAdView of fixed width, with height half the width, that keeps what
 * onAdAvailable delivers.
 */
package com.gardedor.android.sugr;

import static com.melbedex.AdServerRule.await;
import static com.melbedex.AdServerRule.inlineVast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.android.vindico.volley.toolbox.Volley;
import com.melbedex.AdServerRule;
import com.melbedex.common.AbstractAd;
import com.melbedex.common.AdRequest;
import com.melbedex.common.AdResponse;
import com.melbedex.common.AdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SugrTest {
    @Rule
    public AdServerRule server = new AdServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** What a VastRequestManager reports, once it has. */
    private static class Outcome implements VastRequestManager.VastResponseListener {
        /**
         * Errors and responses share one list in arrival order, so a test can check that exactly
         * one report came.
         */
        final List<Object> reports = new ArrayList<>();

        @Override
        public void onVastError(SugrException ve) {
            reports.add(ve);
        }

        @Override
        public void onVastResponseReceived(Vast response) {
            reports.add(response);
        }
    }

    private Outcome resolve(String xml) throws Exception {
        Outcome outcome = new Outcome();
        new VastRequestManager(context).parseResponse(server.withBase(xml), outcome);
        await("VAST", () -> !outcome.reports.isEmpty());
        return outcome;
    }

    private Vast parse(String xml) throws Exception {
        return (Vast) resolve(xml).reports.get(0);
    }

    /** A player of the given width that keeps what the engine hands it. */
    private static class Player implements SugrEngine.ISugrAdView {
        final int width;
        String media;
        List<Tracker> trackers;

        Player(int width) {
            this.width = width;
        }

        @Override
        public void onAdAvailable(String mediaUri, Uri clickUri, List<Tracker> trackers, Map<String, String> adparams) {
            media = mediaUri;
            this.trackers = trackers;
        }

        @Override
        public void onAdError(SugrException e) {
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return width / 2;
        }
    }

    @Test
    public void linearTrackerSendsImpressionEventClickAndErrorUrls() throws Exception {
        Ad ad = parse(inlineVast("")).getAds().get(0);
        // A selector built on null still picks the best linear from the creatives it is given.
        Linear linear = new VastSelector(null).getBestLinear(ad.getInLine().getCreatives());
        LinearTracker tracker = new LinearTracker(ad.getInLine(), linear, context, Volley.newRequestQueue(context));
        // Starting with a 20000 ms duration fires the impression and start URLs.
        tracker.onStart(20000, 640, 360);
        tracker.onClick();
        // NO_SUPPORTED_MEDIAFILES is sent as error code 403.
        tracker.onError(SugrException.NO_SUPPORTED_MEDIAFILES);
        server.awaitRequests("/track/impression", "/track/start", "/track/click", "/track/error?code=403");
    }

    @Test
    public void adtricityPixelsCarryTheMetaAndTheLocationId() throws Exception {
        String meta = "<Extensions><Extension><MelbedexMeta><SiteID>s1</SiteID><AccountID>a1</AccountID>"
                + "<CampaignID>c1</CampaignID><RotationID>r1</RotationID><SyndicationOutletID>o1</SyndicationOutletID>"
                + "</MelbedexMeta></Extension></Extensions>";
        AdRequest request = new AdRequest(server.url("vast.xml"), context, AdType.Video);
        request.setLocationId("0042");
        // An anonymous AbstractAd wraps VAST that carries the MelbedexMeta extension, while the
        // request supplies location id "0042".
        AbstractAd ad = new AbstractAd(server.withBase(inlineVast(meta))) {
        };
        Player player = new Player(640);
        new SugrEngine(new AdResponse(ad, request), context).attachView(player);
        await("trackers", () -> player.trackers != null);
        // The engine hands the view two trackers; the one at index 1 logs under
        // "AdtricityTracker".
        assertEquals(2, player.trackers.size());
        ShadowLog.clear();
        // A 30000 ms start gives dur=30, and start plus first quartile log three pixels in all.
        player.trackers.get(1).onStart(30000, 640, 360);
        player.trackers.get(1).onFirstQuartile();
        // Each pixel URL is taken from its log line, after the "Tracking uri " prefix.
        List<Uri> pixels = ShadowLog.getLogsForTag("AdtricityTracker").stream()
                .map(log -> Uri.parse(log.msg.substring("Tracking uri ".length()))).collect(Collectors.toList());
        assertEquals(3, pixels.size());
        for (Uri pixel : pixels) {
            assertEquals("tracking.example", pixel.getHost());
            assertEquals("0042", pixel.getQueryParameter("plid"));
            assertEquals("s1", pixel.getQueryParameter("pid"));
            assertEquals("o1", pixel.getQueryParameter("lid"));
            assertEquals("30", pixel.getQueryParameter("dur"));
        }
        // The first pixel carries pt 13, the second pt 6, qrt 0 and vptt 1, and the third qrt 25
        // and vptt 7500, which is 25% of 30000 ms.
        assertEquals("13", pixels.get(0).getQueryParameter("pt"));
        assertEquals(Arrays.asList("6", "0", "1"), Arrays.asList(pixels.get(1).getQueryParameter("pt"),
                pixels.get(1).getQueryParameter("qrt"), pixels.get(1).getQueryParameter("vptt")));
        assertEquals("25", pixels.get(2).getQueryParameter("qrt"));
        assertEquals("7500", pixels.get(2).getQueryParameter("vptt"));
    }

    @Test
    public void sugrVideoLayoutHoldsAPlayer() {
        SugrVideoLayout layout = new SugrVideoLayout(context);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof SugrVideoView);
    }

    @Test
    public void bestMediaFileIsTheSupportedOneClosestToTheWidthPreferringWiderThenHigherBitrate() throws Exception {
        // Five candidates: a webm file at 640, mp4 files at 600 and 700, and two at 1280 with
        // bitrates 300 and 900.
        String files = "<MediaFile delivery=\"progressive\" type=\"video/webm\" width=\"640\" height=\"1\">BASE/webm</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"600\" height=\"1\">BASE/600</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"700\" height=\"1\">BASE/700</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/3gp\" width=\"1280\" height=\"1\" bitrate=\"300\">BASE/1280-300</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"1\" bitRate=\"900\">BASE/1280-900</MediaFile>";
        Vast vast = parse(inlineVast("").replaceAll("<MediaFiles>.*</MediaFiles>", "<MediaFiles>" + files + "</MediaFiles>"));
        VastSelector selector = new VastSelector(vast);
        Linear linear = selector.getBestLinear(selector.getBestAd().getInLine().getCreatives());
        String base = server.url("");
        // For 640 the 700 file wins, though 600 is nearer by 40 against 60, so a wider file beats
        // a narrower one. For 590 the result is 600. For 1920 no file is wider, so 1280 is chosen,
        // and of the two the one with 900 wins.
        assertEquals(base + "700", selector.getBestMediaFile(linear, new Player(640)).getUri());
        assertEquals(base + "600", selector.getBestMediaFile(linear, new Player(590)).getUri());
        assertEquals(base + "1280-900", selector.getBestMediaFile(linear, new Player(1920)).getUri());
        // Keeps only the first, webm, file by cutting after its "</MediaFile>" (12 characters),
        // which leaves no supported file, so the result is null.
        Linear webmOnly = parse(inlineVast("").replaceAll("<MediaFiles>.*</MediaFiles>", "<MediaFiles>" + files.substring(0, files.indexOf("</MediaFile>") + 12) + "</MediaFiles>"))
                .getAds().get(0).getInLine().getCreatives().get(0).getLinear();
        assertNull(selector.getBestMediaFile(webmOnly, new Player(640)));
    }

    @Test
    public void trackerFiresEachQuartileOnceInOrderAndOnlyForward() {
        List<String> events = new ArrayList<>();
        // trackEvent is overridden to capture event names, so the null ad, linear and queue are
        // never used.
        Tracker tracker = new LinearTracker(null, null, context, null) {
            @Override
            protected void trackEvent(String event) {
                events.add(event);
            }
        };
        // Progress jumps past two quartiles, drops from 80 to 60 and repeats 100, yet each event
        // appears once and in order.
        for (int progress : new int[] {10, 24, 25, 30, 80, 60, 99, 100, 100}) {
            tracker.trackProgress(progress);
        }
        assertEquals(Arrays.asList("firstQuartile", "midpoint", "thirdQuartile", "complete"), events);
    }

    @Test
    public void wrappersAreFollowedAndMergedAndReportedOnceAfterTheLastAnswer() throws Exception {
        server.put("inline.xml", inlineVast(""));
        // %1$s is the next VAST to fetch and %2$s prefixes this wrapper's tracking paths and page.
        String wrapper = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>W</AdSystem><VASTAdTagURI>BASE/%1$s</VASTAdTagURI>"
                + "<Error>BASE/track/%2$s-error</Error><Impression>BASE/track/%2$s-impression</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">BASE/track/%2$s-start</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>BASE/%2$s.html</ClickThrough><ClickTracking>BASE/track/%2$s-click</ClickTracking>"
                + "<CustomClick>BASE/track/%2$s-custom</CustomClick></VideoClicks></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
        server.put("inner.xml", String.format(wrapper, "inline.xml", "inner"));
        // The chain runs outer to inner to inline; the sleep and idle give a late second report
        // time to appear before the count is checked.
        Outcome outcome = resolve(String.format(wrapper, "inner.xml", "outer"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcome.reports.size());
        Vast vast = (Vast) outcome.reports.get(0);
        assertEquals(1, vast.getAds().size());
        InLine inline = vast.getAds().get(0).getInLine();
        // Impressions are ordered with the inline's first, then inner, then outer.
        assertEquals(Arrays.asList("/track/impression", "/track/inner-impression", "/track/outer-impression"),
                inline.getImpressions().stream().map(i -> Uri.parse(i.getUri()).getPath()).collect(Collectors.toList()));
        // One error URL comes from each wrapper and one from the inline.
        assertEquals(3, inline.getErrorUri().size());
        Linear linear = inline.getCreatives().get(0).getLinear();
        // Each wrapper adds one start event, so the inline itself contributes 5 of the 7.
        assertEquals(7, linear.getTrackingEvents().size());
        // Click trackings merge as three, one per level, but the click-through stays the inline's
        // landing page, not a wrapper's page.
        assertEquals(3, linear.getVideoClicks().getClickTrackings().size());
        assertTrue(linear.getVideoClicks().getClickThroughs().get(0).getUri().endsWith("/landing.html?a=1"));
    }

    @Test
    public void vastErrorsCarryTheirCodes() throws Exception {
        // An Ad without an id is a parsing error, both at top level and when reached through a
        // wrapper.
        assertEquals(SugrException.XML_PARSING_ERROR, ((SugrException) resolve("<VAST version=\"3.0\"><Ad><InLine/></Ad></VAST>").reports.get(0)).getVastErrorCode());
        String wrapper = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>W</AdSystem><VASTAdTagURI>BASE/%s</VASTAdTagURI>"
                + "<Creatives/></Wrapper></Ad></VAST>";
        // A wrapper whose target cannot be fetched reports UNDEFINED_ERROR.
        assertEquals(SugrException.UNDEFINED_ERROR, ((SugrException) resolve(String.format(wrapper, "missing.xml")).reports.get(0)).getVastErrorCode());
        server.put("no-id.xml", "<VAST version=\"3.0\"><Ad><InLine/></Ad></VAST>");
        assertEquals(SugrException.XML_PARSING_ERROR, ((SugrException) resolve(String.format(wrapper, "no-id.xml")).reports.get(0)).getVastErrorCode());
        server.put("no-ad.xml", "<VAST version=\"3.0\"></VAST>");
        assertEquals(SugrException.NO_ADS_RESPONSE, ((SugrException) resolve(String.format(wrapper, "no-ad.xml")).reports.get(0)).getVastErrorCode());
    }

    @Test
    public void adParametersAreReadAsQueryStringOrXml() throws Exception {
        Linear query = parse(inlineVast("").replace("<Duration>", "<AdParameters>a=1&amp;b=&amp;c=3</AdParameters><Duration>"))
                .getAds().get(0).getInLine().getCreatives().get(0).getLinear();
        // A query string drops keys with empty values: "b=" is absent from the map.
        assertEquals(Map.of("a", "1", "c", "3"), query.getAdParameters().getValue());
        Linear xml = parse(inlineVast("").replace("<Duration>", "<AdParameters xmlEncoded=\"true\"><x>1</x><y>2</y></AdParameters><Duration>"))
                .getAds().get(0).getInLine().getCreatives().get(0).getLinear();
        // With xmlEncoded set, each child element becomes a key mapped to its text.
        assertEquals(Map.of("x", "1", "y", "2"), xml.getAdParameters().getValue());
        assertNull(parse(inlineVast("")).getAds().get(0).getInLine().getCreatives().get(0).getLinear().getAdParameters());
    }

    @Test
    public void nonLinearAdsKeepTheirAspectRatioFlag() throws Exception {
        String nonLinear = "<Creative><NonLinearAds><NonLinear width=\"300\" height=\"50\" maintainAspectRatio=\"true\">"
                + "<StaticResource creativeType=\"image/png\">BASE/banner.png</StaticResource></NonLinear></NonLinearAds></Creative>";
        Creative creative = parse(inlineVast("").replace("</Creatives>", nonLinear + "</Creatives>"))
                .getAds().get(0).getInLine().getCreatives().get(1);
        // Index 1 is the NonLinear creative appended after the inline's linear one.
        assertTrue(creative.getNonLinearAds().getNonLinearAds().get(0).getMaintainAspectRatio());
    }
}
