/*
 * Sends tracking pixel requests for one ad playback by building GET URLs on a fixed base address
 * and adding them to the inherited _queue. Every URL starts from getBaseBuilder, which adds
 * session, SdkParams, MelbedexMeta and placement values plus the stored duration and size; view
 * events add getBaseViewBuilder's fixed values on top. onStart must run before the other event
 * callbacks, since it stores the duration, width and height that every later URL reads. onStart
 * sends two requests, each quartile and completion callback sends one, and every other callback
 * does nothing.
 */
package com.gardedor.android.sugr;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.vindico.volley.RequestQueue;
import com.melbedex.common.SdkParams;

import java.util.UUID;

public class AdtricityTracker extends Tracker {
	
	private static final String TAG = AdtricityTracker.class.getSimpleName();
	
	private static final String BaseUrl = "http://tracking.example/track/vpixel";

	protected SdkParams _sdkParams;
    protected UUID _sessionId;
    protected MelbedexMeta _meta;
    /**
     * Duration, width and height stay 0 until onStart stores them; getBaseBuilder sends dur as
     * _duration / 1000 with integer division, so 1999 gives 1.
     */
    private long _duration;
    private int _width;
    private int _height;
    private String _locationId;

    /**
     * _sdkParams, _meta and _locationId are stored as given; getBaseBuilder calls methods on the
     * first two, so both must be non-null by the time any event is sent. Each instance draws its
     * own random session UUID, which every URL carries as iid.
     */
    protected AdtricityTracker(Context context, RequestQueue queue, MelbedexMeta meta, String locationId, SdkParams sdkParams) {
        
    	super(context, queue);
    	
    	_sdkParams = sdkParams;
    	_sessionId = UUID.randomUUID();
        _meta = meta;
        _locationId = locationId;
    }

    @Override
    public void onCreate() {
    	// not used
    }

    @Override
    public void onStart(long duration, int width, int height) {
    	// Stored first, because both requests below already read these fields.
    	_duration = duration;
        _width = width;
        _height = height;

        Uri.Builder builder = getBaseBuilder();
    	// First request: the base parameters plus pt=13, without the view parameters.
    	builder.appendQueryParameter("pt", "13");
    	
        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));

        // Send first VpixelEvent
    	builder = getBaseViewBuilder();
        // Second request is a fresh view URL with qrt=0 and 1 in each of the four time parameters,
        // rather than a share of the duration.
        builder.appendQueryParameter("qrt", "0");
        builder.appendQueryParameter("vptt", "1");
        builder.appendQueryParameter("vpvt", "1");
        builder.appendQueryParameter("vp50t", "1");
        builder.appendQueryParameter("vp100t", "1");
        
        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));
    }

    @Override
    public void onFirstQuartile() {
    	Uri.Builder builder = getBaseViewBuilder();
        builder.appendQueryParameter("qrt", "25");
        // Integer division truncates: a duration of 30002 gives 7500 here.
        String time = String.valueOf(_duration / 4 );
        builder.appendQueryParameter("vptt", time);
        builder.appendQueryParameter("vpvt", time);
        builder.appendQueryParameter("vp50t", time);
        builder.appendQueryParameter("vp100t", time);

        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));
    }

    @Override
    public void onMidpoint() {
    	Uri.Builder builder = getBaseViewBuilder();
        builder.appendQueryParameter("qrt", "50");
        // Half the duration, truncated; 30002 gives 15001.
        String time = String.valueOf(_duration / 2 );
        builder.appendQueryParameter("vptt", time);
        builder.appendQueryParameter("vpvt", time);
        builder.appendQueryParameter("vp50t", time);
        builder.appendQueryParameter("vp100t", time);

        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));
    }

    @Override
    public void onThirdQuartile() {
    	Uri.Builder builder = getBaseViewBuilder();
        builder.appendQueryParameter("qrt", "75");
        // Divides before multiplying, so the remainder is lost first: 30002 gives 7500 * 3 =
        // 22500, not 22501.
        String time = String.valueOf((_duration / 4 ) * 3 );
        builder.appendQueryParameter("vptt", time);
        builder.appendQueryParameter("vpvt", time);
        builder.appendQueryParameter("vp50t", time);
        builder.appendQueryParameter("vp100t", time);

        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));
    }

    @Override
    public void onComplete() {
    	Uri.Builder builder = getBaseViewBuilder();
        builder.appendQueryParameter("qrt", "100");
        // Completion reports the full stored duration unchanged.
        String time = String.valueOf(_duration);
        builder.appendQueryParameter("vptt", time);
        builder.appendQueryParameter("vpvt", time);
        builder.appendQueryParameter("vp50t", time);
        builder.appendQueryParameter("vp100t", time);

        Log.d(TAG, "Tracking uri " + builder.toString());
        _queue.add(new TrackingRequest(builder.toString()));
    }

    @Override
    public void onPause() {
    	// not used
    }

    @Override
    public void onResume() {
    	// not used
    }

    @Override
    public void onError(int vastCode) {
    	// not used
    }

    @Override
    public void onClick() {
    	// not used
    }

    @Override
    public void onClose() {
    	// not used
    }

    @Override
    public void onFullscreen() {
    	// not used
    }

    @Override
    public void onMute() {
    	// not used
    }

    @Override
    public void onAcceptInvite() {
    	// not used
    }

    @Override
    public void onUnmute() {
    	// not used
    }
    
    /**
     * Builds a new builder on each call, so parameters appended for one event never carry into the
     * next. Values are appended in this fixed order and appendQueryParameter encodes each one; the
     * size values come from onStart, so a call before it sends 0.
     */
    protected Uri.Builder getBaseBuilder() {
        Uri.Builder builder = Uri.parse(BaseUrl).buildUpon();
        builder.appendQueryParameter("event", "1");
        builder.appendQueryParameter("clid", "2");
        builder.appendQueryParameter("iid", _sessionId.toString());
        builder.appendQueryParameter("vrs", "0.2.2+");
        builder.appendQueryParameter("ct", "h");
        builder.appendQueryParameter("tm", "0");

        builder.appendQueryParameter("app", _sdkParams.getAppName());
        builder.appendQueryParameter("appid", _sdkParams.getAppPackage());
        builder.appendQueryParameter("duid", _sdkParams.getUniqueId());
        builder.appendQueryParameter("wiw", String.valueOf(_sdkParams.getScreenWidth()));
        builder.appendQueryParameter("wih", String.valueOf(_sdkParams.getScreenHeight()));
        builder.appendQueryParameter("wid", String.valueOf(_sdkParams.getScreenDensity()));

        builder.appendQueryParameter("pid", _meta.getSiteId());
        builder.appendQueryParameter("lid", _meta.getSyndicationOutletId());
        builder.appendQueryParameter("aid", _meta.getAccountId());
        builder.appendQueryParameter("cid", _meta.getCampaignId());
        builder.appendQueryParameter("crid", _meta.getRotationId());
        builder.appendQueryParameter("ppid", "1");
        builder.appendQueryParameter("plid", _locationId);

        builder.appendQueryParameter("dur", String.valueOf(_duration / 1000));
        builder.appendQueryParameter("adw", String.valueOf(_width));
        builder.appendQueryParameter("adh", String.valueOf(_height));
        builder.appendQueryParameter("plw", String.valueOf(_width));
        builder.appendQueryParameter("plh", String.valueOf(_height));

        return builder;
    }
    
    /**
     * Adds pt=6 and the fixed view values to a fresh base URL; fsx and fsy repeat the ad width and
     * height already sent as adw and adh.
     */
    protected Uri.Builder getBaseViewBuilder() {
        Uri.Builder builder = getBaseBuilder();
        builder.appendQueryParameter("pt", "6");
        builder.appendQueryParameter("fsx", String.valueOf(_width));
        builder.appendQueryParameter("fsy", String.valueOf(_height));
        builder.appendQueryParameter("vipip", "0");
        builder.appendQueryParameter("vips", "0");
        builder.appendQueryParameter("vpts", "0");
        builder.appendQueryParameter("vp100p", "100");
        builder.appendQueryParameter("vp50p", "100");
        return builder;
    }
}
