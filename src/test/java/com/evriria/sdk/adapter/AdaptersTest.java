/*
 * Exercises three providers' banner and interstitial adapters through the Properties a host hands
 * them, checking the ordered events that one shared ProviderListener records into a list.
 * properties() builds those Properties and also registers the listener under "controller-1" in
 * ProviderListenerLocator, so it must run before any adapter or configuration is constructed.
 * Interstitial adapters start an activity on the host; started() checks that intent and builds the
 * activity from it. The tests then idle the main looper or click the close button to produce the
 * finish or dismiss events. The last test checks which missing or malformed properties make each
 * configuration class throw.
 */
package com.evriria.sdk.adapter;

import static com.melbedex.AdServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.evriria.sdk.ASAdView;
import com.evriria.sdk.adapter.asadtech.ASAdTechBannerProvider;
import com.evriria.sdk.adapter.asadtech.ASAdTechInterstitialProvider;
import com.evriria.sdk.adapter.asadtech.AdTechActivity;
import com.evriria.sdk.adapter.asaerserv.BaseProviderConfiguration;
import com.evriria.sdk.adapter.asspecificmedia.ASSpecificMediaBannerProvider;
import com.evriria.sdk.adapter.asspecificmedia.ASSpecificMediaInterstitialProvider;
import com.evriria.sdk.adapter.asyume.ASYumeBannerProvider;
import com.evriria.sdk.adapter.asyume.ASYumeInterstitialProvider;
import com.evriria.sdk.adapter.asyume.YuMeActivity;
import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;
import com.evriria.sdk.view.component.InterstitialCloseButton;
import com.yume.android.sdk.banner.YuMeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * One JSON object per provider key, and the last test derives bad variants by plain string
     * replacement. For example, "\"42\"" with its quotes matches only networkID, because
     * locationId "0042" has digits before the 42, so replacing it yields networkID "4x2", which
     * the AdTech BaseConfig rejects.
     */
    private static final String DATA = "{\"ASSpecificMedia\":{\"locationId\":\"0042\"},"
            + "\"ASAdTech\":{\"domain\":\"a.example\",\"alias\":\"home\",\"networkID\":\"42\",\"subNetworkID\":\"7\"},"
            + "\"ASYume\":{\"domain\":\"211yCcbVJNQ\",\"server\":\"http://127.0.0.1/\"}}";

    /**
     * The host is fully set up, so it serves as the adapters' context and its shadow records the
     * intents they start.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by every request in a test and cleared only where a test does so explicitly, so
     * awaits compare against the running total.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Banner adapters add their view here; the tests read it back as child 0.
     */
    private final ASAdView viewGroup = new ASAdView(host);

    /** The host's listener: it records each event's name. */
    private final ProviderListener listener = new ProviderListener() {
        public void onProviderAttempt() { events.add("attempt"); }
        public void onProviderImpression() { events.add("impression"); }
        public void onProviderClicked() { events.add("clicked"); }
        public void onProviderDismissed() { events.add("dismissed"); }
        public void onProviderFinished() { events.add("finished"); }
        public void onProviderFailure() { events.add("failure"); }
    };

    /** The Properties the host builds, with its listener registered for the controller. */
    private Properties properties(String data) throws JSONException {
        // Must come before the Properties are used, because the configurations reject a
        // controllerId with no registered listener, as the "controller-2" case in the last test
        // shows.
        ProviderListenerLocator.getInstance().registerProviderListener("controller-1", listener);
        Properties properties = new Properties();
        properties.put("context", host);
        properties.put("controllerId", "controller-1");
        properties.put("providerListener", listener);
        // An empty object "{}" here makes the AdTech BaseConfig throw JSONException rather than
        // IllegalArgumentException.
        properties.put("providerAd", new ThirdPartyProviderAd(new JSONObject(data)));
        properties.put("viewGroup", viewGroup);
        properties.put("isDebug", true);
        return properties;
    }

    /** Creates the activity the adapter started; what the SDK posts waits for the looper. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Each call consumes one started intent, so calls must pair with requestInterstitial calls
        // or the class-name check sees the wrong intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The adapter passes the controller id in a "payload" bundle extra, and this check fails
        // if it names any other controller.
        assertEquals("controller-1", intent.getBundleExtra("payload").getString("controllerId"));
        // Only create() runs, so start and resume are left to the test, which also decides when to
        // idle the looper.
        return Robolectric.buildActivity(type, intent).create();
    }

    @Test
    public void specificMediaAdaptersRequestThroughMelbedexAndReportTheOutcome() throws Exception {
        // the adapters' endpoints are not reachable from here, so the request ends in a failure
        ((BannerProvider) ASSpecificMediaBannerProvider.getInstance(properties(DATA))).requestBanner();
        // Each failed request adds two events, attempt then failure, so the banner is done once
        // the list holds two.
        await("banner outcome", () -> events.size() == 2);
        ((InterstitialProvider) ASSpecificMediaInterstitialProvider.getInstance(properties(DATA))).requestInterstitial();
        // The list is not cleared between requests, so the interstitial's two events bring the
        // total to four.
        await("interstitial outcome", () -> events.size() == 4);
        assertEquals(Arrays.asList("attempt", "failure", "attempt", "failure"), events);
    }

    @Test
    public void adTechBannerAndInterstitialRunThroughTheSdk() throws Exception {
        ((BannerProvider) ASAdTechBannerProvider.getInstance(properties(DATA))).requestBanner();
        // The banner is added synchronously, so it is read without awaiting.
        AdtechBannerView banner = (AdtechBannerView) viewGroup.getChildAt(0);
        assertEquals("AdTech banner", banner.getText().toString());
        assertEquals(Arrays.asList("attempt", "impression"), events);
        // a banner that fails to load tells the host, which can fail over
        banner.setAdConfiguration(null);
        // Loading with a null configuration reports a failure, which arrives as a third event
        // after the earlier attempt and impression.
        banner.load();
        assertEquals(Arrays.asList("attempt", "impression", "failure"), events);

        // Cleared so that the interstitial sequence is compared on its own.
        events.clear();
        InterstitialProvider interstitial = (InterstitialProvider) ASAdTechInterstitialProvider.getInstance(properties(DATA));
        interstitial.requestInterstitial();
        AdTechActivity played = started(AdTechActivity.class).get();
        // Idling runs the work the SDK posted; the first activity then finishes by itself, adding
        // impression and finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(played.isFinishing());
        // The same provider instance serves a second request; the looper is not idled this time,
        // so only attempt and the click's dismissed are added.
        interstitial.requestInterstitial();
        AdTechActivity closed = started(AdTechActivity.class).get();
        findCloseButton(closed).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Arrays.asList("attempt", "impression", "finished", "attempt", "dismissed"), events);
    }

    private static InterstitialCloseButton findCloseButton(Activity activity) {
        // Searches only the direct children of the first view under the content frame; a close
        // button nested deeper would not be found.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof InterstitialCloseButton) {
                return (InterstitialCloseButton) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no close button");
    }

    @Test
    public void yumeBannerAndInterstitialRunThroughTheSdk() throws Exception {
        ((BannerProvider) ASYumeBannerProvider.getInstance(properties(DATA))).requestBanner();
        // The banner's domainId comes from the "domain" field of the ASYume object in DATA.
        assertEquals("YuMe banner", ((YuMeAdView) viewGroup.getChildAt(0)).getText().toString());
        assertEquals("the configured domain", "211yCcbVJNQ", ((YuMeAdView) viewGroup.getChildAt(0)).domainId);
        assertEquals(Arrays.asList("attempt", "impression"), events);

        // a second interstitial follows once the first activity is destroyed, which de-initialises the SDK
        for (int round = 0; round < 2; round++) {
            events.clear();
            ((InterstitialProvider) ASYumeInterstitialProvider.getInstance(properties(DATA))).requestInterstitial();
            ActivityController<YuMeActivity> controller = started(YuMeActivity.class);
            YuMeActivity activity = controller.get();
            InterstitialCloseButton close = findCloseButton(activity);
            // The close button starts hidden and turns visible only after the looper has run the
            // posted work.
            assertEquals(View.GONE, close.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, close.getVisibility());
            assertEquals("YuMe video ad", ((TextView) activity.getFrameLayout().getChildAt(0)).getText().toString());
            // The activity is already finishing before the click, and the click still adds
            // dismissed.
            assertTrue(activity.isFinishing());
            close.performClick();
            assertEquals(Arrays.asList("attempt", "impression", "dismissed"), events);
            controller.destroy();
        }
    }

    @Test
    public void configurationsCheckTheHostsProperties() throws Exception {
        // Each case starts from fresh Properties, so only the removed or changed entry differs.
        Properties noContext = properties(DATA);
        noContext.remove("context");
        // Each provider's BaseConfig and the shared BaseProviderConfiguration are checked in pairs
        // against the same bad input.
        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asspecificmedia.BaseConfig(noContext));
        assertThrows(IllegalArgumentException.class, () -> new BaseProviderConfiguration(noContext));

        Properties unknownController = properties(DATA);
        unknownController.put("controllerId", "controller-2");
        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asyume.BaseConfig(unknownController));
        assertThrows(IllegalArgumentException.class, () -> new BaseProviderConfiguration(unknownController));

        Properties noAd = properties(DATA);
        noAd.remove("providerAd");
        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asadtech.BaseConfig(noAd));
        assertThrows(IllegalArgumentException.class, () -> new BaseProviderConfiguration(noAd));

        Properties noViewGroup = properties(DATA);
        noViewGroup.remove("viewGroup");
        // The viewGroup is required only by banner providers, and they reject its absence in
        // getInstance.
        assertThrows(IllegalArgumentException.class, () -> ASAdTechBannerProvider.getInstance(noViewGroup));
        assertThrows(IllegalArgumentException.class, () -> ASSpecificMediaBannerProvider.getInstance(noViewGroup));

        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asadtech.BaseConfig(properties(DATA.replace("\"42\"", "\"4x2\""))));
        // An empty locationId is rejected.
        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asspecificmedia.BaseConfig(properties(DATA.replace("0042", ""))));
        // An empty YuMe server URL is rejected.
        assertThrows(IllegalArgumentException.class, () -> new com.evriria.sdk.adapter.asyume.BaseConfig(properties(DATA.replace("http://127.0.0.1/", ""))));
        assertThrows(JSONException.class, () -> new com.evriria.sdk.adapter.asadtech.BaseConfig(properties("{}")));

        com.evriria.sdk.adapter.asadtech.BaseConfig adTech = new com.evriria.sdk.adapter.asadtech.BaseConfig(properties(DATA));
        // The networkID and subNetworkID strings are parsed into Integers: "42" gives 42 and "7"
        // gives 7.
        assertEquals(Integer.valueOf(42), adTech.getNetworkId());
        assertEquals(Integer.valueOf(7), adTech.getSubNetworkId());
        BaseProviderConfiguration configuration = new BaseProviderConfiguration(properties(DATA));
        assertTrue(configuration.getIsDebug());
        // adServerUrl is filled from the "server" field of DATA.
        assertFalse(new com.evriria.sdk.adapter.asyume.BaseConfig(properties(DATA)).getYuMeAdParams().adServerUrl.isEmpty());
    }
}
