/*
 * Base class for trackers that the video view notifies of ad events. It turns percentage progress
 * into one-time quartile and completion callbacks and leaves the handling of each event to
 * subclasses, which receive the context and request queue given here.
 */
package com.gardedor.android.sugr;

import android.content.Context;
import android.util.Log;

import com.android.vindico.volley.RequestQueue;

public abstract class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    protected Context _context;
    protected RequestQueue _queue;

    protected Tracker(Context context, RequestQueue queue) {
        _context = context;
        _queue = queue;
    }

    /**
     * Highest stage reached, from 0 to 5; it only rises, so each quartile callback and onComplete
     * fires at most once per instance, whatever order progress arrives in.
     */
    private int _quartile;

    public void trackProgress(int prog) {
        // A call may pass several stages: a jump from 10 to 80 fires onFirstQuartile, onMidpoint
        // and onThirdQuartile, in that order. Reaching 25 is what fires onFirstQuartile.
        if (prog > 0 && _quartile < 1) {
            // Stage 1 only marks that progress has moved past 0; it has no callback.
            Log.d(TAG, "Quartile 1");
            _quartile = 1;
        }
        if (prog >= 25 && _quartile < 2) {
            Log.d(TAG, "Quartile 2");
            _quartile = 2;
            onFirstQuartile();
        }
        if (prog >= 50 && _quartile < 3) {
            Log.d(TAG, "Quartile 3");
            _quartile = 3;
            onMidpoint();
        }
        if (prog >= 75 && _quartile < 4) {
            Log.d(TAG, "Quartile 4");
            _quartile = 4;
            onThirdQuartile();
        }
        // Reached only by a progress of 100, which the video view sends on completion.
        if (prog >= 100 && _quartile < 5) {
            Log.d(TAG, "Done");
            _quartile = 5;
            onComplete();
        }
    }

    public abstract void onStart(long duration, int width, int height);
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onCreate();
    public abstract void onFirstQuartile();
    public abstract void onMidpoint();
    public abstract void onThirdQuartile();
    public abstract void onComplete();
    public abstract void onClick();
    public abstract void onFullscreen();
    public abstract void onClose();
    public abstract void onError(int vastErrorCode);
    public abstract void onAcceptInvite();
    public abstract void onMute();
    public abstract void onUnmute();
}
