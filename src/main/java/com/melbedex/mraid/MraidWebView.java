/*
 * Hosts an MRAID creative and runs its state machine. The state (loading, default, expanded,
 * resized or hidden) is held in _state and changed only through MraidApi.setState, which also
 * tells the page. The page calls MraidApi from JavaScript. close, expand and resize move to the
 * main thread through runOnUi, and then closeInternal, expandInternal or resizeInternal check the
 * current state and placement. An expand either moves this view into MraidExpandedActivity or
 * loads a second ad there, with _collapsing and _expanding carrying the handoff between the banner
 * and that activity. Every result or refusal reaches the page as a JavaScript call built by
 * fireEvent.
 */
package com.melbedex.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbedex.common.AdFactory;
import com.melbedex.common.AdRequest;
import com.melbedex.common.AdResponse;
import com.melbedex.common.AdType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web view that shows an MRAID 2.0 creative. The script in Util.MraidProxy defines window.mraid
 * and forwards every call to _api, registered as window.melbedexNative; events go back to the page
 * through mraid.__notifyListeners.
 */
public class MraidWebView extends WebView {
    private static final String TAG = MraidWebView.class.getSimpleName();
    /**
     * Matches an opening head tag in any case, with or without attributes, such as "<HEAD
     * lang=x>". It does not match "<header>", because only whitespace or ">" may follow "head".
     */
    private static final Pattern HEAD = Pattern.compile("(?i)<head(\\s[^>]*)?>");
    /**
     * parseDate tries these in order, from most to least precise. Each expects the zone as +hhmm,
     * which parseDate produces before parsing.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ"};

    final MraidApi _api = new MraidApi();
    /** Set when an expanded view is closed; cleared by raiseOnCollapsed once the banner has it back. */
    boolean _collapsing;
    /** Set when this view shows the second part of a two-part expand; it loads as "expanded". */
    boolean _expanding;
    /**
     * When set, expand and resize are refused, getPlacementType reports "interstitial", and close
     * hides the view and finishes its activity.
     */
    boolean _isInterstitial;

    /**
     * Used by runOnUi when called off the main thread, and by postCloseButtonUpdate to defer work
     * until the current main-thread task ends.
     */
    private final Handler _ui = new Handler(Looper.getMainLooper());
    private Activity _expandedActivity;
    /**
     * Makes the first page finish the only one that sets the state and fires "ready".
     */
    private boolean _ready;
    /**
     * Starts as "loading"; the first page finish moves it to "default", or to "expanded" for the
     * second part of an expand.
     */
    private String _state = "loading";
    private boolean _viewable;
    private boolean _useCustomClose;
    /**
     * These hold only what the creative set. The getters merge them over defaults, so empty
     * objects yield the defaults.
     */
    private JSONObject _expandProperties = new JSONObject();
    private JSONObject _resizeProperties = new JSONObject();
    private JSONObject _orientationProperties = new JSONObject();
    /**
     * Saved only on a resize that starts from "default", so later resizes keep the original size
     * for close to restore.
     */
    private ViewGroup.LayoutParams _defaultLayoutParams;
    /**
     * Captured in dp before a one-part expand moves the view, and reported by getDefaultPosition
     * while the view is expanded.
     */
    private String _defaultPosition;

    public MraidWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(_api, "melbedexNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!_ready) {
                    _ready = true;
                    // The state change is sent before "ready", so listeners hear stateChange
                    // first. A second-part view starts as "expanded" because it exists only within
                    // the expansion.
                    _api.setState(_expanding ? "expanded" : "default");
                    fireEvent("ready");
                }
            }
        });
    }

    /**
     * Loads the ad's HTML with the mraid script ahead of the creative's own scripts.
     */
    public void setMraidContent(AdResponse adResponse) {
        String html = adResponse.getAd().getPayload();
        String script = "<script type=\"text/javascript\">" + Util.MraidProxy + "</script>";
        Matcher head = HEAD.matcher(html);
        // The script goes right after the first head tag, so it runs before the creative's
        // scripts; with no head tag it is prepended. For example, "<html><head><title>" becomes
        // "<html><head><script ...></script><title>".
        html = head.find() ? html.substring(0, head.end()) + script + html.substring(head.end()) : script + html;
        // Using the request URL as the base makes relative links in the creative resolve against
        // the address the ad came from.
        loadDataWithBaseURL(adResponse.getRequest().getUrl(), html, "text/html", "UTF-8", null);
        postCloseButtonUpdate();
    }

    /**
     * The activity that shows this view expanded, or null once it is gone.
     */
    public void setExpandedActivity(Activity activity) {
        _expandedActivity = activity;
        // The close button's holder may have changed, so the image is recomputed.
        postCloseButtonUpdate();
    }

    /**
     * Leaves the current parent, keeping the place with a SpecialHelloKittyView of the same size.
     */
    public void switchParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            int index = parent.indexOfChild(this);
            parent.removeView(this);
            // The placeholder takes the same index and layout params, so the banner's layout does
            // not shift. A view must leave its parent before another parent can add it, which is
            // why it is removed first. Without a parent, nothing happens.
            parent.addView(new SpecialHelloKittyView(getContext()), index, getLayoutParams());
        }
    }

    /**
     * Closes as MRAID's close does: an interstitial is hidden and its activity finishes; an expanded
     * view collapses (its activity finishes, and the banner takes the view back on regaining focus);
     * a resized banner returns to its default size; a default banner is hidden.
     */
    public void closeInternal() {
        // The interstitial case is checked first and applies in any state.
        if (_isInterstitial) {
            _api.setState("hidden");
            finishActivity((Activity) getContext());
        } else if ("expanded".equals(_state)) {
            _collapsing = true;
            // The expanded activity is finished if known; otherwise the view's own activity is
            // finished when this view is the second part (_expanding); otherwise nothing is
            // finished. The state stays "expanded" until raiseOnCollapsed sets it back to
            // "default".
            finishActivity(_expandedActivity != null ? _expandedActivity : _expanding ? (Activity) getContext() : null);
        } else if ("resized".equals(_state)) {
            setLayoutParams(_defaultLayoutParams);
            _api.setState("default");
            // The size is reported in dp, so a width of 640 px at density 2 is sent as 320.
            fireEvent("sizeChange", toDp(_defaultLayoutParams.width), toDp(_defaultLayoutParams.height));
        } else if ("default".equals(_state)) {
            _api.setState("hidden");
            // INVISIBLE keeps the banner's space. In "hidden" or "loading", close matches no
            // branch and does nothing.
            setVisibility(View.INVISIBLE);
        }
    }

    private static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    private void expandInternal(String url) {
        // Expanding is allowed only for an inline view in "default", so expanding twice or
        // expanding while resized is refused with an error event.
        if (_isInterstitial || !"default".equals(_state)) {
            fireEvent("error", "expand is not allowed in state " + _state, "expand");
        } else if (TextUtils.isEmpty(url) || "undefined".equals(url)) {
            // One-part (a WebView passes mraid.expand()'s missing url as "undefined"): this view moves into MraidExpandedActivity, which takes it from the banner.
            _defaultPosition = _api.getCurrentPosition();
            // The position is recorded while the view still sits in the banner; switchParent then
            // detaches the view so the activity can add it.
            switchParent();
            _api.setState("expanded");
            // A null response means the activity shows this same view rather than a new ad.
            startExpandedActivity(null);
        } else {
            // Two-part expand: the url is fetched as a Display ad. The state changes only on
            // success; on failure the page gets an error and the state stays "default".
            AdFactory.requestAd(new AdRequest(url, getContext(), AdType.Display), new AdFactory.IAdRequestCallback() {
                @Override
                public void onAdResponse(AdResponse response) {
                    _api.setState("expanded");
                    // The banner collapses once it has the focus back from the expanded part.
                    _collapsing = true;
                    startExpandedActivity(response);
                }

                @Override
                public void onError(Exception error) {
                    fireEvent("error", "expand failed: " + error.getMessage(), "expand");
                }
            });
        }
    }

    private void startExpandedActivity(AdResponse response) {
        Intent intent = new Intent(getContext(), MraidExpandedActivity.class);
        if (response != null) {
            intent.putExtra(MraidExpandedActivity.EXTRA_AD_RESPONSE, response);
        }
        // The close extra is always set, for both one-part and two-part expands.
        intent.putExtra(MraidExpandedActivity.EXTRA_SHOW_CLOSE, true);
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        if (!(getContext() instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    private void resizeInternal() {
        // Missing width or height is reported before the state is checked, so it is the error the
        // page sees even in a wrong state.
        if (!_resizeProperties.has("width") || !_resizeProperties.has("height")) {
            fireEvent("error", "resize properties are not set", "resize");
        } else if (_isInterstitial || !("default".equals(_state) || "resized".equals(_state))) {
            fireEvent("error", "resize is not allowed in state " + _state, "resize");
        } else {
            if ("default".equals(_state)) {
                _defaultLayoutParams = getLayoutParams();
            }
            int width = _resizeProperties.optInt("width");
            int height = _resizeProperties.optInt("height");
            // Sizes and offsets are in dp and converted to pixels; for example, width 300 at
            // density 1.5 becomes 450 px. The offsets become margins, and sizeChange reports the
            // dp values as given.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toPx(width), toPx(height));
            params.leftMargin = toPx(_resizeProperties.optInt("offsetX"));
            params.topMargin = toPx(_resizeProperties.optInt("offsetY"));
            setLayoutParams(params);
            _api.setState("resized");
            fireEvent("sizeChange", width, height);
        }
    }

    /**
     * Shows the close image on MraidExpandedActivity's close button (id 1337), unless the creative
     * draws its own close. Posted, so the activity has added the button by then.
     */
    private void postCloseButtonUpdate() {
        _ui.post(new Runnable() {
            @Override
            public void run() {
                // The expanded activity takes precedence over the view's own context. The button
                // is touched only when the holder is an MraidExpandedActivity.
                Activity holder = _expandedActivity != null ? _expandedActivity
                        : getContext() instanceof Activity ? (Activity) getContext() : null;
                if (holder instanceof MraidExpandedActivity) {
                    View button = holder.findViewById(1337);
                    if (button instanceof ImageView && _useCustomClose) {
                        ((ImageView) button).setImageDrawable(null);
                    } else if (button instanceof ImageView) {
                        ((ImageView) button).setImageBitmap(Util.loadCloseBitmap(getContext()));
                    }
                }
            }
        });
    }

    /**
     * Runs mraid.__notifyListeners(name, args...) in the page.
     */
    private void fireEvent(String name, Object... args) {
        // String arguments are quoted as JSON and others pass through String.valueOf. For example,
        // fireEvent("sizeChange", 320, 50) yields
        // javascript:mraid.__notifyListeners("sizeChange",320,50), and a boolean becomes true or
        // false.
        final StringBuilder js = new StringBuilder("javascript:mraid.__notifyListeners(").append(JSONObject.quote(name));
        for (Object arg : args) {
            js.append(',').append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        js.append(')');
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // WebView methods must run on the main thread, hence runOnUi.
                loadUrl(js.toString());
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        // On the main thread the work runs at once, keeping its order with the surrounding work;
        // from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            _ui.post(runnable);
        }
    }

    private DisplayMetrics metrics() {
        return getResources().getDisplayMetrics();
    }

    private int toDp(int px) {
        // Rounds pixels over density; 1080 px at density 3 gives 360 dp. toPx does the reverse, so
        // 50 dp at 2.625 gives 131.25, rounded to 131.
        return Math.round(px / metrics().density);
    }

    private int toPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    private static String size(int width, int height) {
        return "{\"width\":" + width + ",\"height\":" + height + "}";
    }

    /**
     * The defaults with every property the creative has set on top.
     */
    private static String merge(String defaults, JSONObject set) {
        try {
            JSONObject result = new JSONObject(defaults);
            // The creative's keys replace matching defaults, and keys the defaults lack are added.
            // If either step throws, the defaults are returned unchanged.
            for (Iterator<String> keys = set.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, set.get(key));
            }
            return result.toString();
        } catch (JSONException e) {
            return defaults;
        }
    }

    private static long parseDate(String date) throws ParseException {
        // W3C dates such as "2026-12-20T10:00-05:00" or "2026-12-20T15:00:00.000Z"
        String normalized = date.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(normalized).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        // Reached only when all three formats fail; the offset is 0 because no position is known.
        throw new ParseException("Unparseable date: " + date, 0);
    }

    /**
     * The native side of window.mraid. Its JavaScript methods are called on the web view's own
     * thread, so whatever changes views runs on the main thread.
     */
    public class MraidApi {
        /** Changes the state and tells the page. */
        public void setState(String state) {
            // Nothing is sent if the state is unchanged, so a repeated setState does not trigger
            // stateChange again.
            if (!state.equals(_state)) {
                _state = state;
                fireEvent("stateChange", state);
            }
        }

        public void raiseOnViewableChange(boolean viewable) {
            if (viewable != _viewable) {
                _viewable = viewable;
                fireEvent("viewableChange", viewable);
            }
        }

        /** The banner has its view back after an expand. */
        public void raiseOnCollapsed() {
            // The flag is cleared before the state returns to "default".
            _collapsing = false;
            setState("default");
        }

        @JavascriptInterface
        public void close() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    closeInternal();
                }
            });
        }

        @JavascriptInterface
        public void expand(final String url) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    expandInternal(url);
                }
            });
        }

        @JavascriptInterface
        public void resize() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    resizeInternal();
                }
            });
        }

        @JavascriptInterface
        public void open(String url) {
            // Runs on the calling thread, unlike close, expand and resize, since it only starts an
            // activity; startActivity adds NEW_TASK when needed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        @JavascriptInterface
        public void playVideo(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(intent);
        }

        @JavascriptInterface
        public void useCustomClose(boolean customClose) {
            // The flag is stored first, because the posted update reads it when it runs.
            _useCustomClose = customClose;
            postCloseButtonUpdate();
        }

        /**
         * Downloads the picture off the main thread into the device's Pictures folder.
         */
        @JavascriptInterface
        public void storePicture(final String url) {
            // The download runs on a new thread. The file is named after the URL's last path
            // segment, so ".../img/cat.png" is saved as cat.png. Any exception is logged and sent
            // to the page as an error naming storePicture.
            new Thread() {
                @Override
                public void run() {
                    try {
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        folder.mkdirs();
                        InputStream in = new URL(url).openStream();
                        try {
                            OutputStream out = new FileOutputStream(new File(folder, Uri.parse(url).getLastPathSegment()));
                            try {
                                Util.copyStream(in, out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "storePicture failed for " + url, e);
                        fireEvent("error", "storePicture failed: " + e.getMessage(), "storePicture");
                    }
                }
            }.start();
        }

        /**
         * Opens the calendar's new event screen from a W3C calendar event (description, location,
         * start and end).
         */
        @JavascriptInterface
        public void createCalendarEvent(String eventJson) {
            try {
                JSONObject event = new JSONObject(eventJson);
                Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, event.optString("description"));
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
                // getString throws if "start" is missing, which ends in the error event below;
                // "end" is optional. parseDate returns milliseconds since the epoch, as the
                // calendar extras expect.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(event.getString("start")));
                if (event.has("end")) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(event.getString("end")));
                }
                startActivity(intent);
            } catch (Exception e) {
                fireEvent("error", "createCalendarEvent failed: " + e.getMessage(), "createCalendarEvent");
            }
        }

        @JavascriptInterface
        public boolean supports(String feature) {
            // Only these two features are reported; any other name, such as "sms", gives false.
            return "calendar".equals(feature) || "storePicture".equals(feature);
        }

        @JavascriptInterface
        public String getState() {
            return _state;
        }

        @JavascriptInterface
        public String getPlacementType() {
            return _isInterstitial ? "interstitial" : "inline";
        }

        @JavascriptInterface
        public boolean isViewable() {
            return _viewable;
        }

        @JavascriptInterface
        public String getVersion() {
            return "2.0";
        }

        @JavascriptInterface
        public String getMaxSize() {
            View root = getRootView();
            // The maximum size is the root view's size in dp.
            return size(toDp(root.getWidth()), toDp(root.getHeight()));
        }

        @JavascriptInterface
        public String getScreenSize() {
            return size(toDp(metrics().widthPixels), toDp(metrics().heightPixels));
        }

        @JavascriptInterface
        public String getCurrentPosition() {
            int[] location = new int[2];
            getLocationInWindow(location);
            return "{\"x\":" + toDp(location[0]) + ",\"y\":" + toDp(location[1])
                    + ",\"width\":" + toDp(getWidth()) + ",\"height\":" + toDp(getHeight()) + "}";
        }

        /** Where the view stands in its banner: the current position until an expand moves it. */
        @JavascriptInterface
        public String getDefaultPosition() {
            // While the view is expanded and a position was captured, the saved banner position is
            // returned; otherwise the current position is.
            return "expanded".equals(_state) && _defaultPosition != null ? _defaultPosition : getCurrentPosition();
        }

        /** Positions are the SDK's to report; the creative cannot set them. */
        @JavascriptInterface
        public void setCurrentPosition(String position) {
            fireEvent("error", "currentPosition is read-only", "setCurrentPosition");
        }

        @JavascriptInterface
        public void setDefaultPosition(String position) {
            fireEvent("error", "defaultPosition is read-only", "setDefaultPosition");
        }

        @JavascriptInterface
        public String getExpandProperties() {
            // The defaults are the full screen in dp plus the current custom-close flag. isModal
            // always stays true, because setExpandProperties strips it from what the creative
            // sets.
            String defaults = "{\"width\":" + toDp(metrics().widthPixels) + ",\"height\":" + toDp(metrics().heightPixels)
                    + ",\"useCustomClose\":" + _useCustomClose + ",\"isModal\":true}";
            return merge(defaults, _expandProperties);
        }

        @JavascriptInterface
        public void setExpandProperties(String properties) {
            try {
                _expandProperties = new JSONObject(properties);
                // isModal is removed so the creative cannot override it. useCustomClose is applied
                // through useCustomClose and then removed, so getExpandProperties reports it from
                // the stored flag.
                _expandProperties.remove("isModal");
                if (_expandProperties.has("useCustomClose")) {
                    useCustomClose(_expandProperties.getBoolean("useCustomClose"));
                    _expandProperties.remove("useCustomClose");
                }
            } catch (JSONException e) {
                // If the JSON fails to parse, the assignment above never runs and the previous
                // properties stay.
                fireEvent("error", "invalid expand properties", "setExpandProperties");
            }
        }

        @JavascriptInterface
        public String getResizeProperties() {
            return merge("{\"customClosePosition\":\"top-right\",\"allowOffscreen\":true}", _resizeProperties);
        }

        @JavascriptInterface
        public void setResizeProperties(String properties) {
            try {
                // Invalid JSON leaves the previous resize properties in place.
                _resizeProperties = new JSONObject(properties);
            } catch (JSONException e) {
                fireEvent("error", "invalid resize properties", "setResizeProperties");
            }
        }

        @JavascriptInterface
        public String getOrientationProperties() {
            return merge("{\"allowOrientationChange\":true,\"forceOrientation\":\"none\"}", _orientationProperties);
        }

        @JavascriptInterface
        public void setOrientationProperties(String properties) {
            try {
                // Invalid JSON leaves the previous orientation properties in place.
                _orientationProperties = new JSONObject(properties);
            } catch (JSONException e) {
                fireEvent("error", "invalid orientation properties", "setOrientationProperties");
            }
        }
    }
}
