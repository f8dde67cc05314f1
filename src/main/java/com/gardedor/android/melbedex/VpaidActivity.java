/*
 * Plays a VPAID video ad full-screen in a landscape WebView, passes the ad's events to tracking
 * objects, and closes itself when the ad stops, fails or never starts. onCreate builds the WebView
 * and a top-right close button, then attaches the activity to a SugrEngine. The onAdAvailable
 * callback stores the trackers, click URI and ad parameters, then loads a page that pulls in the
 * ad script plus a JavaScript bridge. When the page finishes, a version handshake calls back into
 * MelbedexJsApi, which wires the bridge, subscribes to the ad's events and calls initAd; AdLoaded
 * then starts the ad. Native-to-page calls go through executeJavascript and return nothing, so
 * values such as the handshake version or the volume come back as separate bridge callbacks.
 */
package com.gardedor.android.melbedex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbedex.common.AdResponse;
import com.melbedex.mraid.Util;
import com.gardedor.android.sugr.SugrEngine;
import com.gardedor.android.sugr.SugrException;
import com.gardedor.android.sugr.Tracker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to play a video ad as a VPAID ad
 */
public class VpaidActivity extends Activity implements SugrEngine.ISugrAdView {

    /**
     * Internal template javascript helper library to bridge android and vpaid code
     */
    private static final String VPAID_HELPER = "MelbedexBridge = (function() {\n" +
            "  function MelbedexBridge() {}\n" +
            "\n" +
            "  MelbedexBridge.executeNative = function(nameFuncName) {\n" +
            "    return MelbedexBridge[\"native\"][nameFuncName]();\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdStarted = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdStarted\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdStopped = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdStopped\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdSkipped = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdSkipped\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdLoaded = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdLoaded\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdLinearChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdLinearChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdSizeChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdSizeChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdExpandedChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdExpandedChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdSkippableStateChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdSkippableStateChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdDurationChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdDurationChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdRemainingTimeChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdRemainingTimeChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVolumeChange = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVolumeChange\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdImpression = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdImpression\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdClickThru = function(url, id, videoHandles) {\n" +
            "    return MelbedexBridge[\"native\"][\"onAdClickThru\"](url, id, videoHandles);\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdInteraction = function(id) {\n" +
            "    return MelbedexBridge[\"native\"][\"onAdInteraction\"](id);\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVideoStart = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVideoStart\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVideoFirstQuartile = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVideoFirstQuartile\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVideoMidpoint = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVideoMidpoint\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVideoThirdQuartile = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVideoThirdQuartile\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdVideoComplete = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdVideoComplete\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdUserAcceptInvitation = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdUserAcceptInvitation\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdUserMinimize = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdUserMinimize\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdUserClose = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdUserClose\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdPaused = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdPaused\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdPlaying = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdPlaying\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdError = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdError\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.onAdLog = function() {\n" +
            "    return MelbedexBridge.executeNative(\"onAdLog\");\n" +
            "  };\n" +
            "\n" +
            "  MelbedexBridge.subscribeToVPAIDEvents = function() {\n" +
            "    var eventName, vpaidEvents, _i, _len, _results;\n" +
            "    vpaidEvents = [\"AdStarted\", \"AdStopped\", \"AdSkipped\", \"AdLoaded\", \"AdLinearChange\", \"AdSizeChange\", \"AdExpandedChange\", \"AdSkippableStateChange\", \"AdDurationChange\", \"AdRemainingTimeChange\", \"AdVolumeChange\", \"AdImpression\", \"AdClickThru\", \"AdInteraction\", \"AdVideoStart\", \"AdVideoFirstQuartile\", \"AdVideoMidpoint\", \"AdVideoThirdQuartile\", \"AdVideoComplete\", \"AdUserAcceptInvitation\", \"AdUserMinimize\", \"AdUserClose\", \"AdPaused\", \"AdPlaying\", \"AdError\", \"AdLog\"];\n" +
            "    _results = [];\n" +
            "    for (_i = 0, _len = vpaidEvents.length; _i < _len; _i++) {\n" +
            "      eventName = vpaidEvents[_i];\n" +
            "      console.log(\"Subscribing to event '\" + eventName + \"'\");\n" +
            "      _results.push(getVPAIDAd().subscribe(this[\"on\" + eventName], eventName));\n" +
            "    }\n" +
            "    return _results;\n" +
            "  };\n" +
            "\n" +
            "  return MelbedexBridge;\n" +
            "\n" +
            "})();";

    /**
     * Internal BASE html for this activity
     */
    private static final String BASE_HTML = "<!DOCTYPE html>\n<html>\n   <head>\n      <meta charset='UTF-8'>\n      <title>Ad Creative</title>\n      <style type='text/css'>html,body{padding:0;margin:0;background-color:#000;}#melbedexVideoContainer,#melbedexVideo{width:100%;height:100%;position:absolute;top:0;}#melbedexVideoContainer{position:absolute;float:left;z-index:300000;}</style>\n   </head>\n   <body>\n      <video id='melbedexVideo' webkit-playsinline preload='none' poster='http://cdn.adsuite.example/sdk/support/transparent.gif'></video>\n      <div id='melbedexVideoContainer'></div>\n      <script type='text/javascript' src='<VPAID_SCRIPT_TAG_GOES_HERE>'></script>\n" +
            "      <script type='text/javascript'>" + VPAID_HELPER + "</script>\n" +
            "   </body>\n" +
            "</html>";
    private static final String TAG = VpaidActivity.class.getSimpleName();

    /**
     * Hosts the ad page for the whole activity life: built in onCreate, driven through
     * executeJavascript, and destroyed in onDestroy.
     */
    WebView _webView;
    /**
     * Set by the ad's AdStarted event; the 5-second check posted in onAdLoaded closes the activity
     * if it is still false by then.
     */
    private boolean _started;
    /**
     * Set true by the ad's AdPaused event and reset to false in onResume.
     */
    private boolean _paused;
    private ImageView _imgEx;
    /**
     * _adParams, _trackers and _clickUri stay null until onAdAvailable fills them, so initAd sends
     * an empty object and every raise* helper does nothing before then.
     */
    private Map<String, String> _adParams;
    private List<Tracker> _trackers;
    /**
     * Fallback click-through target, used when the ad's AdClickThru gives no usable url.
     */
    private Uri _clickUri;
    /**
     * Makes raiseOnClose report to trackers at most once, even though several paths (close button,
     * back key, AdUserClose, AdStopped, AdError) reach it.
     */
    private boolean _closeTracked;
    /**
     * Built from the AdResponse in the launching intent; attachView hands this activity to it as
     * its ISugrAdView.
     */
    SugrEngine _engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and orientation are set before super.onCreate and before any view is built, so the
        // fullscreen no-title theme applies to the whole window.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        // Precondition: the launching intent must carry a serialized AdResponse under
        // VideoActivity.BUNDLE_VAST_DATA; if the intent has no extras, getExtras() returns null
        // and this line throws.
        AdResponse ad = (AdResponse) getIntent().getExtras().getSerializable(VideoActivity.BUNDLE_VAST_DATA);
        _engine = new SugrEngine(ad, this);

        RelativeLayout content = new RelativeLayout(this);

        // Create a web view and attach to our content
        _webView = new WebView(this);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(webViewLayoutParams);
        // Both the ad creative and the bridge helper are JavaScript, so nothing on the page runs
        // without this.
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new VpaidWebViewClient());
        _webView.setWebChromeClient(new VpaidWebChromeClient());

        // The helper and the handshake code address the bridge by the global name "native". It is
        // only registered on API 17 and up, where methods need the @JavascriptInterface annotation
        // to be visible to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            _webView.addJavascriptInterface(new MelbedexJsApi(), "native");
        }
        enableDebugging();
        content.addView(_webView);

        // Add a close button
        _imgEx = new ImageView(this);
        _imgEx.setId(Util.generateViewId());
        // 32dp becomes pixels by screen density, truncated by the int cast; at density 2.0 the
        // button is 64 by 64 px, and at 1.5 it is 48 by 48 px.
        RelativeLayout.LayoutParams imgExLayoutParams = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
        // Margins run left, top, right, bottom, so the button sits 4dp in from the top and right
        // edges.
        imgExLayoutParams.setMargins(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()),
                0);
        // Pins the button to the top-right corner; because it is added after the web view, it
        // draws above the ad.
        imgExLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgExLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _imgEx.setLayoutParams(imgExLayoutParams);
        content.addView(_imgEx);

        // Attach content to the activity
        addContentView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Attach this view to the sugr engine
        _engine.attachView(this);

        // Enable close button
        _imgEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // close() sends close tracking once, then finishes the activity.
                close();
            }
        });
    }

    /**
     * Remote debugging of the ad page is on only in a debuggable build of the app.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableDebugging() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public int getHeight() {
        // Both sizes are the web view's current pixel size, which is 0 until it has been laid out;
        // initAd and raiseOnStart pass these values to the ad and the trackers.
        return _webView.getHeight();
    }

    @Override
    public int getWidth() {
        return _webView.getWidth();
    }

    @Override
    public void onAdAvailable(String adUri, Uri clickUri, List<Tracker> trackers, Map<String, String> adParams) {
        Log.d(TAG, "onAdAvailable " + adUri);
        _trackers = trackers;
        _adParams = adParams;
        _clickUri = clickUri;

        // Add javascript bridge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Registered under a second name before the page load, so the page loaded next sees it
            // as well; the bridge helper and handshake strings use only "native".
            _webView.addJavascriptInterface(new MelbedexJsApi(), "MelbedexJsApi");
        }

        // Inject VPAID script into HTML and load.
        String baseHTML = BASE_HTML.replace("<VPAID_SCRIPT_TAG_GOES_HERE>", adUri != null ? TextUtils.htmlEncode(adUri) : "");
        // With a null base URL the page loads as about:blank, so onPageFinished sees a URL without
        // "example.com" and runs the handshake.
        _webView.loadDataWithBaseURL(null, baseHTML, "text/html", "UTF-8", null);

        // Raise oncreate events
        raiseOnCreate();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; close() still runs so that trackers
        // receive onClose.
        super.onBackPressed();
        close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad whenever the activity leaves the foreground; if the ad script has not
        // loaded yet, getVPAIDAd is undefined and the call fails inside the page without affecting
        // native code.
        executeJavascript("getVPAIDAd().pauseAd();");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeAd is sent on every resume, including the first one after onCreate, whether or not
        // the ad reported a pause.
        if (_paused) {
            _paused = false;
        }
        executeJavascript("getVPAIDAd().resumeAd();");
    }

    @Override
    public void onAdError(SugrException ve) {
        // An engine-reported error goes to the trackers as GENERAL_VPAID_ERROR, but the activity
        // stays open, unlike the ad's own AdError, which also closes it.
        raiseOnError(SugrException.GENERAL_VPAID_ERROR);
    }

    /**
     * Implementation of WebViewClient that injects the handshake
     */
    private class VpaidWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page load whose URL is non-null and does not contain "example.com"
            // starts the VPAID version handshake.
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished " + url);

            // Handshake version
            if (url != null && !url.contains("example.com")) {
                handshakeVersion();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.d(TAG, "onLoadResource " + url);
        }
    }

    /**
     * Stubbed implementation of WebChromeClient
     */
    private class VpaidWebChromeClient extends WebChromeClient {
    }

    /**
     * Implementation of our js bridge API
     */
    private class MelbedexJsApi {
        /**
         * Last volume reported by the ad; -1 means none yet. onGetAdVolumeComplete compares
         * against it to send mute and unmute only on a change.
         */
        int lastVolume = -1;

        @JavascriptInterface
        public String test() {
            return "success";
        }

        @JavascriptInterface
        public void onHandshakeComplete(String version) {
            Log.d(TAG, "onHandshakeComplete " + version);

            // Setup javascript helper
            executeJavascript("MelbedexBridge.native = native;");

            // Subscribe to vpaid events
            executeJavascript("MelbedexBridge.subscribeToVPAIDEvents();");

            // Init ad
            initAd();
        }

        @JavascriptInterface
        public void onAdStarted() {
            Log.d(TAG, "onAdStarted");
            _started = true;
        }

        @JavascriptInterface
        public void onAdStopped() {
            // The ad has stopped, so the activity closes; if AdUserClose came first, _closeTracked
            // keeps onClose from being sent twice.
            Log.d(TAG, "onAdStopped");
            close();
        }

        @JavascriptInterface
        public void onAdSkipped() {
            Log.d(TAG, "onAdSkipped");
        }

        @JavascriptInterface
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded");

            // start ad
            executeJavascript("getVPAIDAd().startAd();");

            // Ensure the ad starts within 5 seconds otherwise close the activity
            _webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after the delay and only reads _started; an ad that
                    // never reports AdStarted is closed here.
                    if (!_started) {
                        close();
                    }
                }
            }, 5000);
        }

        @JavascriptInterface
        public void onAdLinearChange() {
            Log.d(TAG, "onAdLinearChange");
        }

        @JavascriptInterface
        public void onAdSizeChange() {
            Log.d(TAG, "onAdSizeChange");
        }

        @JavascriptInterface
        public void onAdExpandedChange() {
            Log.d(TAG, "onAdExpandedChange");
        }

        @JavascriptInterface
        public void onAdSkippableStateChange() {
            Log.d(TAG, "onAdSkippableStateChange");
        }

        @JavascriptInterface
        public void onAdDurationChange() {
            Log.d(TAG, "onAdDurationChange");
        }

        @JavascriptInterface
        public void onAdRemainingTimeChange() {
            Log.d(TAG, "onAdRemainingTimeChange");
        }

        @JavascriptInterface
        public void onGetAdVolumeComplete(int volume) {
            if (volume == 0 && lastVolume != 0) {
                raiseOnMute();
            } else if (volume > 0 && lastVolume == 0) {
                raiseOnUnmute();
            }
            lastVolume = volume;
        }

        @JavascriptInterface
        public void onAdVolumeChange() {
            Log.d(TAG, "onAdVolumeChange");
            executeJavascript("native.onGetAdVolumeComplete(getVPAIDAd().getAdVolume());");
        }

        @JavascriptInterface
        public void onAdImpression() {
            Log.d(TAG, "onAdImpression");
        }

        @JavascriptInterface
        public void onAdClickThru(String url, String id, boolean playerHandles) {
            Log.d(TAG, "onAdClickThru " + url);
            raiseOnClick();

            // Launch the link when the player is to handle it; with no url, the VAST click-through
            Uri uri = TextUtils.isEmpty(url) || "undefined".equals(url) ? _clickUri : Uri.parse(url);
            // The target is chosen as follows: an empty, null or "undefined" url falls back to
            // _clickUri, and any other string is parsed. The link opens only when playerHandles is
            // true and a URI exists; for example, an empty url with a null _clickUri opens
            // nothing.
            if (playerHandles && uri != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
            // Pauses the ad after every click-through, whether or not a link was opened.
            executeJavascript("getVPAIDAd().pauseAd();");
        }

        @JavascriptInterface
        public void onAdInteraction(String id) {
            Log.d(TAG, "onAdInteraction");
        }

        @JavascriptInterface
        public void onAdVideoStart() {
            Log.d(TAG, "onAdVideoStart");
            raiseOnStart();
        }

        @JavascriptInterface
        public void onAdVideoFirstQuartile() {
            Log.d(TAG, "onAdVideoFirstQuartile");
            raiseTrackProgress(25);
        }

        @JavascriptInterface
        public void onAdVideoMidpoint() {
            Log.d(TAG, "onAdVideoMidpoint");
            raiseTrackProgress(50);
        }

        @JavascriptInterface
        public void onAdVideoThirdQuartile() {
            Log.d(TAG, "onAdVideoThirdQuartile");
            raiseTrackProgress(75);
        }

        @JavascriptInterface
        public void onAdVideoComplete() {
            Log.d(TAG, "onAdVideoComplete");
            raiseTrackProgress(100);
        }

        @JavascriptInterface
        public void onAdUserAcceptInvitation() {
            Log.d(TAG, "onAdUserAcceptInvitation");
        }

        @JavascriptInterface
        public void onAdUserMinimize() {
            Log.d(TAG, "onAdUserMinimize");
        }

        @JavascriptInterface
        public void onAdUserClose() {
            Log.d(TAG, "onAdUserClose");
            raiseOnClose();
        }

        @JavascriptInterface
        public void onAdPaused() {
            Log.d(TAG, "onAdPaused");
            _paused = true;
            raiseOnPause();
        }

        @JavascriptInterface
        public void onAdPlaying() {
            Log.d(TAG, "onAdPlaying");
            raiseOnResume();
        }

        @JavascriptInterface
        public void onAdError() {
            Log.w(TAG, "onAdError");
            raiseOnError(SugrException.GENERAL_VPAID_ERROR);
            close();
        }

        @JavascriptInterface
        public void onAdLog() {
            Log.d(TAG, "onAdLog");
        }
    }

    /**
     * Close the activity and stop any audio/video
     */
    private void close() {
        // On devices whose manufacturer is "samsung" (any case), the web view's page is replaced
        // on the UI thread with a bare video element before tracking and finish.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String html = "<video width=\"320\" height=\"240\" preload='none' poster='http://cdn.adsuite.example/sdk/support/transparent.gif' controls>"
                            + "<source src=\"http://www.example.com/html/NOT_A_MOVIE.mp4\" type=\"video/mp4\">"
                            + "</video>";
                    _webView.loadData(html, "text/html", null);
                }
            });
        }

        // Tracking runs before finish, so trackers hear onClose even if the activity is already
        // finishing.
        raiseOnClose();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        _webView.destroy();
        super.onDestroy();
    }

    /**
     * Execute a piece of javascript within the webview
     *
     * @param js the code to execute (e.g. alert('DERP!'))
     */
    private void executeJavascript(final String js) {
        // Bridge callbacks arrive off the UI thread, and WebView calls belong on the UI thread, so
        // the script is posted with runOnUiThread; when already on the UI thread it runs
        // immediately.
        Log.d(TAG, "executeJavascript: " + js);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A javascript: URL runs the script in the current page without reloading it; any
                // return value is dropped.
                _webView.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * Helper function to handshake the VPAID protocol version
     */
    private void handshakeVersion() {
        // Asks the ad for its VPAID version given '2.0' and sends the reply to
        // onHandshakeComplete, which continues setup.
        executeJavascript("native.onHandshakeComplete(getVPAIDAd().handshakeVersion('2.0'));");
    }

    /**
     * Helper function to init the ad
     */
    private void initAd() {
        // Builds the creative data as a JavaScript object literal. For example, {a="1", b="x'y"}
        // becomes {a:'1',b:'x\'y'}; keys are written as they are, and their order follows the
        // map's iteration order.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (_adParams != null) {
            for (Iterator<String> i = _adParams.keySet().iterator(); i.hasNext(); ) {
                String key = i.next();
                String value = _adParams.get(key);
                // Escape the value so it stays inside its javascript string literal
                if (value != null) {
                    // Backslashes are escaped first, so the backslashes added for quotes and line
                    // breaks are not doubled. A null value is concatenated as the text null, which
                    // gives 'null'.
                    value = value.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                sb.append(key + ":'" + value + "',");
            }
            // Remove the trailing comma
            if (!_adParams.isEmpty()) {
                // Drops the comma after the last pair; an empty map skips this and yields {}.
                sb.deleteCharAt(sb.length()-1);
            }
        }
        sb.append("}");
        // VPAID initAd takes width, height, view mode, desired bitrate, creative data and
        // environment vars, in that order. Width and height are the web view's size at this
        // moment. The page's video element and container div become videoSlot and slot.
        executeJavascript("getVPAIDAd().initAd(" + getWidth() + ", " + getHeight() + ", 'normal', 10000, " + sb.toString() + ",{'videoSlot':document.getElementById('melbedexVideo'), 'slot':document.getElementById('melbedexVideoContainer'), 'videoSlotCanAutoPlay':true});");
    }

    /**
     * Each raise* helper below does nothing while _trackers is null and otherwise calls every
     * tracker in list order; this one passes -1L unchanged along with the current web view size.
     */
    private void raiseOnStart() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onStart(-1L, getWidth(), getHeight());
            }
        }
    }

    private void raiseOnPause() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onPause();
            }
        }
    }

    private void raiseOnResume() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onResume();
            }
        }
    }

    private void raiseOnCreate() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onCreate();
            }
        }
    }

    /**
     * Receives 25, 50, 75 or 100 from the ad's quartile and completion events.
     */
    private void raiseTrackProgress(int progress) {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.trackProgress(progress);
            }
        }
    }

    private void raiseOnMute() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onMute();
            }
        }
    }

    private void raiseOnUnmute() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onUnmute();
            }
        }
    }

    private void raiseOnFullscreen() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onFullscreen();
            }
        }
    }

    private void raiseOnClick() {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onClick();
            }
        }
    }

    /**
     * Every error path here passes SugrException.GENERAL_VPAID_ERROR.
     */
    private void raiseOnError(int errorCode) {
        // Call tracking events
        if (_trackers != null) {
            for (Tracker t : _trackers) {
                t.onError(errorCode);
            }
        }
    }

    private void raiseOnClose() {
        // Call tracking events, once: the ad's AdStopped may follow a close
        if (_trackers != null && !_closeTracked) {
            _closeTracked = true;
            for (Tracker t : _trackers) {
                t.onClose();
            }
        }
    }
}
