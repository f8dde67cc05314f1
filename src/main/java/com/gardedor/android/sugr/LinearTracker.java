/*
 * Turns the playback callbacks of a linear video ad into tracking hits. Each callback names an
 * event, and every URI in the linear's tracking list whose event matches it, ignoring case,
 * becomes a TrackingRequest added to the Volley queue inherited from Tracker. onStart also sends
 * every impression URI of the inline ad from a new background thread. onClick and onError instead
 * read the click-tracking list and the inline error URIs. The InLine and Linear are fixed at
 * construction, so one instance serves one chosen creative.
 */
package com.gardedor.android.sugr;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.vindico.volley.RequestQueue;
import com.melbedex.common.SdkParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

class LinearTracker extends Tracker {

    private static final String TAG = "LinearTracker";

    /**
     * _inline supplies impressions and error URIs, while _linear supplies tracking events and
     * click trackings.
     */
    protected final InLine _inline;
    protected final Linear _linear;

    public LinearTracker(InLine inline, Linear linear, Context ctx, RequestQueue queue){
        super(ctx, queue);
        _inline = inline;
        _linear = linear;
    }

    @Override
    public void onStart(long videoDuration, int videoWidth, int videoHeight){
        Log.i(TAG,"onStart");

        // Impressions are queued on a separate thread, so they may be added before or after the
        // start events that trackEvent queues from the calling thread; nothing orders the two.
        new Thread() {
            @Override
            public void run() {
                for (Impression i : _inline.getImpressions()) {
                    Log.d(TAG, "Tracking impression " + i.getUri());
                    String impressionUri = i.getUri();

                    // Жестко привяжем к OCR
                    if (impressionUri.startsWith("http://secure-uat-cert.imrworldwide.com/")) {
                        // For impression URIs with the fixed host prefix, six parameters are
                        // appended, each a fixed label, a comma, then a value: a fixed OS value,
                        // TAB or PHN from the tablet check, the unique id, a fixed platform value,
                        // the app version and the OS version.
                        Uri.Builder builder = Uri.parse(i.getUri()).buildUpon();
                        SdkParams params = new SdkParams(_context);

                        builder.appendQueryParameter("c7", "osgrp," + "DROID")
                                .appendQueryParameter("c8", "devgrp," + (params.getIsTabletMaybe() ? "TAB" : "PHN"))
                                .appendQueryParameter("c9", "devid," + params.getUniqueId())
                                .appendQueryParameter("c10", "plt,MBL")
                                .appendQueryParameter("c12", "apv," + params.getAppVersion())
                                .appendQueryParameter("c14", "osver," + params.getDeviceOsVersion());
                        try {
                            // Uri.Builder percent-encodes appended values, so the comma in
                            // devid,abc goes out as devid%2Cabc; decoding the whole built string
                            // turns such escapes back into literal characters before queuing.
                            impressionUri = URLDecoder.decode(builder.toString(), "US-ASCII");
                        }catch (UnsupportedEncodingException e) {
                            Log.i(TAG, "Should never happen");
                            // Returning here leaves run() entirely, so no later impressions in the
                            // list are sent.
                            return;
                        }

                        Log.d(TAG, "Appending OCR extensions " + impressionUri);

                    }
                    // URIs without the prefix are queued exactly as the ad gave them.
                    _queue.add(new TrackingRequest(impressionUri));

                }
            }
        }.start();
        trackEvent("start");
    }

    @Override
    public void onFirstQuartile() {
        Log.i(TAG,"onFirstQuartile");
        trackEvent("firstQuartile");
    }

    @Override
    public void  onMidpoint() {
        Log.i(TAG,"onMidpoint");
        trackEvent("midpoint");
    }

    @Override
    public void  onThirdQuartile() {
        Log.i(TAG,"onThirdQuartile");
        trackEvent("thirdQuartile");
    }

    @Override
    public void  onComplete(){
        Log.i(TAG,"onComplete");
        trackEvent("complete");
    }

    @Override
    public void  onPause() {
        Log.i(TAG,"onPause");
        trackEvent("pause");
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        trackEvent("resume");
    }

    @Override
    public void  onCreate() {
        Log.i(TAG,"onCreate");
        trackEvent("createView");
    }

    @Override
    public void  onClick(){
        Log.i(TAG, "onClick");
        // Each click-tracking URI under the linear's VideoClicks is queued once, in list order.
        for (Click c : _linear.getVideoClicks().getClickTrackings()) {
            TrackingRequest r = new TrackingRequest(c.getUri());
            Log.d(TAG, "Click uri " + c.getUri());
            _queue.add(r);
        }
    }

    @Override
    public void  onError(int errorCode) {
        Log.i(TAG,"onError "+ errorCode);
        // The error list is null-checked first; String.replace swaps every [ERRORCODE]
        // placeholder, so with errorCode 403 a URI ending code=[ERRORCODE] is sent ending
        // code=403.
        if (_inline.getErrorUri() != null)
            for (String s : _inline.getErrorUri()) {
                s = s.replace("[ERRORCODE]",String.valueOf(errorCode));
                Log.d(TAG, "Tracking error uri " + s);
                TrackingRequest r = new TrackingRequest(s);
                _queue.add(r);
            }
    }

    /**
     * Traces single event by name
     * @param event event name
     */
    protected void trackEvent(String event) {
        // Always searches the TrackingEvents of the Linear given at construction.
        trackEvents(event, _linear.getTrackingEvents());
    }

    /**
     * Traces event by specified list of trackings
     * @param event event name
     * @param trackings alternative list of trackings
     */
    protected void trackEvents(String event, List<Tracking> trackings) {
        // A null list sends nothing. Matching ignores case, so start matches a Tracking whose
        // event is START, and each matching entry is queued, so duplicated entries fire more than
        // once.
        if (trackings != null)
            for (Tracking t: trackings) {
                if (event.equalsIgnoreCase(t.getEvent())){
                    TrackingRequest req = new TrackingRequest(t.getUri());
                    Log.d(TAG, "Tracking uri " + t.getUri());
                    _queue.add(req);
                }
            }
    }

    @Override
    public void onClose(){
        Log.i(TAG, "onClose");
        trackEvent("closeLinear");
    }

    @Override
    public void onFullscreen(){
        Log.i(TAG, "onFullscreen");
        trackEvent("fullscreen");
    }

    @Override
    public void onMute(){
        Log.i(TAG, "mute");
        trackEvent("mute");
    }

    @Override
    public void onUnmute(){
        Log.i(TAG, "unmute");
        trackEvent("unmute");
    }

    @Override
    public void onAcceptInvite(){
        Log.i(TAG, "onAcceptInvite");
        trackEvent("acceptInvitation");
        // Both event names are looked up, so a tracking listed under either one fires.
        trackEvent("acceptInvitationLinear");
    }
}
