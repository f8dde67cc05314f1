/*
 * A VideoView that plays one ad video and reports what happens to a list of Tracker objects and to
 * an optional ISugrPlayerListener. onAdAvailable supplies the video URI, the click target and the
 * trackers. The player's prepare callback then starts playback, and a PlaybackWorker posted on the
 * view polls the position every 250 ms to feed progress, first-quartile and skip-offset events.
 * The view stays the MediaPlayer's prepared, error and seek listener itself and forwards to
 * listeners that callers set. _isPaused and _complete are shared by pause, start, the player
 * callbacks and the worker; they decide whether polling goes on and whether start or resume is
 * reported.
 */
package com.gardedor.android.sugr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.List;
import java.util.Map;

// ---------------------------------------------------------------------------------

public class SugrVideoView extends VideoView implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, SugrEngine.ISugrAdView {

    // ---------------------------------------------------------------------------------

    private static final String TAG = "SugrVideoView";

    // ---------------------------------------------------------------------------------

    private Uri _clickUri;
    private ISugrPlayerListener _listener;

    // ---------------------------------------------------------------------------------

    private boolean _isPaused = false;
    private boolean _complete = false;
    private boolean _hasSeenFirstQuartileBefore = false;
    private boolean _hasSeenSkipOffsetBefore = false;

    /** Where the ad may be skipped from, in ms or in percent of the duration; -1 when it may not. */
    private float _skipOffset = -1;
    private boolean _skipOffsetIsPercent;

    /**
     * Listeners stored by the overridden setters below; the view itself stays attached to the
     * player and calls these from its own callbacks.
     */
    private MediaPlayer.OnErrorListener _wrappedOnErrorListener;
    private MediaPlayer.OnPreparedListener _wrappedOnPreparedListener;
    private MediaPlayer.OnSeekCompleteListener _wrappedOnSeekCompleteListener;

    /**
     * Supplied by onAdAvailable and null until then.
     */
    private List<Tracker> _trackers;

    /**
     * Registered while playback runs and unregistered on pause, completion, error and close;
     * unregistering it a second time is absorbed by the catch in unregisterVolumeReceiver.
     */
    VolumeKeyReceiver keyReceiver = new VolumeKeyReceiver();

    // ---------------------------------------------------------------------------------

    public SugrVideoView(Context context) {
        super(context);

        // The super setters are needed because this class overrides setOnPreparedListener and
        // setOnErrorListener to store a caller's listener instead of replacing its own.
        super.setOnPreparedListener(this);
        super.setOnErrorListener(new SugrErrorListener());
        super.setOnCompletionListener(this);
    }

    public SugrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setOnPreparedListener(this);
        super.setOnErrorListener(new SugrErrorListener());
        super.setOnCompletionListener(this);
    }

    // ---------------------------------------------------------------------------------

    // Last seen stream volume; -1 until the first volume change is received.
    private int lastvol = -1;

    private void registerVolumeReceiver() {
        Log.d(TAG, "registerVolumeReceiver");
        IntentFilter intentFilter = new IntentFilter();
        // The volume broadcast carries the stream's new level in an extra, which VolumeKeyReceiver
        // reads.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        getContext().registerReceiver(keyReceiver, intentFilter);
    }

    private void unregisterVolumeReceiver() {
        Log.d(TAG, "unregisterVolumeReceiver");
        try {
            getContext().unregisterReceiver(keyReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered.
        }

    }

    // ---------------------------------------------------------------------------------

    public void setSugrPlayerListener(ISugrPlayerListener listener) {
        _listener = listener;
    }

    /**
     * Takes the linear ad's skipoffset, "HH:MM:SS[.mmm]" or "n%". The listener hears
     * onPlaybackSkippable once playback reaches it; null, or another form, never does.
     */
    public void setSkipOffset(String skipOffset) {
        _skipOffset = -1;
        if (skipOffset == null)
            return;
        String offset = skipOffset.trim();
        try {
            // The flag is set before parsing; if parsing fails, _skipOffset stays -1, which
            // PlaybackWorker treats as no offset. For example, "25%" gives 25 in percent.
            _skipOffsetIsPercent = offset.endsWith("%");
            if (_skipOffsetIsPercent) {
                _skipOffset = Float.parseFloat(offset.substring(0, offset.length() - 1));
            } else {
                String[] hms = offset.split(":");
                // Example: "00:01:05.5" splits into 0, 1 and 5.5, giving (0 + 60 + 5.5) * 1000 =
                // 65500 ms; "5" has no colons, so hms[1] throws and the offset stays -1.
                _skipOffset = (Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Float.parseFloat(hms[2])) * 1000;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Log.w(TAG, "Unreadable skipoffset " + skipOffset);
        }
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void start() {
        Log.d(TAG, "start");

        super.start();
        // A paused player started again without a new prepare resumes here; a re-prepared one
        // resumes in onPrepared.
        if (_isPaused && isPlaying()) {
            _isPaused = false;
            raiseOnResume();
            registerVolumeReceiver();
            post(new PlaybackWorker());
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");

        super.pause();
        // The flag stops the PlaybackWorker from rescheduling itself and makes the next start or
        // onPrepared raise resume instead of start.
        _isPaused = true;
        raiseOnPause();
        unregisterVolumeReceiver();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");

        super.resume();
    }

    protected ISugrPlayerListener getListener() {
        return _listener;
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");

        if (_wrappedOnPreparedListener != null) {
            _wrappedOnPreparedListener.onPrepared(mp);
        }

        // Calling super.start() directly keeps start()'s resume branch from running, because the
        // steps below already register the receiver, post the worker and report resume.
        super.start();

        registerVolumeReceiver();

        // The buffering and seek callbacks go on the MediaPlayer itself once it exists; the
        // buffering one removes itself at 100%.
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        post(new PlaybackWorker());
        // Detached so that a later prepare of this same player does not run these steps again.
        mp.setOnPreparedListener(null);

        // A pause before this prepare turns the report into resume; otherwise trackers get
        // onStart, now that the duration is known.
        if (_isPaused) {
            _isPaused = false;
            raiseOnResume();
        } else {
            raiseOnStart();
        }

        if (getListener() != null)
            getListener().onPlaybackStarted(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "Buffering " + percent + "%");
        if (percent >= 100) {
            Log.d(TAG, "Buffering complete");
            Log.d(TAG, "Duration: " + mp.getDuration());
            Log.d(TAG, "Current position: " + mp.getCurrentPosition());
            mp.setOnBufferingUpdateListener(null);
        }
    }

    /**
     * Stores a listener that onSeekComplete calls before playback restarts; the view attaches
     * itself to the player in onPrepared.
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekListener) {
        _wrappedOnSeekCompleteListener = seekListener;
    }

    @Override
    public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        // Final, so subclasses cannot bypass the wrapping; SugrErrorListener calls this listener
        // after its own reporting.
        _wrappedOnErrorListener =  l;
    }

    @Override
    public final void setOnPreparedListener (MediaPlayer.OnPreparedListener l) {
        // Called from onPrepared before playback starts.
        _wrappedOnPreparedListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN while the video plays counts as a click and is consumed; other events,
        // and touches on a stopped video, go to VideoView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "touch down");

            if (!this.isPlaying()) {
                Log.d(TAG, "ignoring touch");
                return super.onTouchEvent(event);
            } else {
                raiseOnClick();

                // Trackers hear of every click, but the listener's onClick also needs a click URI.
                if (getListener() != null && _clickUri != null) {
                    getListener().onClick(_clickUri, SugrVideoView.this);
                }

                return true;
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete");
        Log.d(TAG, "Duration: " + mp.getDuration());
        Log.d(TAG, "Current position: " + mp.getCurrentPosition());

        if (_wrappedOnSeekCompleteListener != null) {
            _wrappedOnSeekCompleteListener.onSeekComplete(mp);
        }

        // Playback restarts after every seek; if the view was paused, start() also reports resume
        // and posts a new worker.
        start();
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onAdAvailable(String videoUri, Uri clickUri, List<Tracker> trackers, Map<String, String> adParams) {
        Log.d(TAG, "onAdAvailable: " + videoUri);

        _trackers = trackers;
        _clickUri = clickUri;
        // Setting the URI makes VideoView prepare the player, which leads to onPrepared and
        // playback.
        setVideoURI(Uri.parse(videoUri));

        raiseOnCreate();

        // Fullscreen is checked once, at creation, from the window flags.
        if (isFullscreen())
            raiseOnFullscreen();
    }

    @Override
    public void onAdError(SugrException ve) {
        if (getListener() != null)
            getListener().onError(SugrVideoView.this, ve);
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // Stops the PlaybackWorker at its next run.
        _complete = true;

        if (getListener() != null)
            getListener().onPlaybackEnded(SugrVideoView.this);

        // Sending 100 lets each Tracker fire any quartile it has not reached yet and then
        // onComplete; PlaybackWorker itself never sends 100.
        raiseTrackProgress(100);

        unregisterVolumeReceiver();
    }

    // ---------------------------------------------------------------------------------

    private class SugrErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "onError " + what);

            // Every player error is reported as 900; what and extra are only logged. Playback is
            // over, so progress polling and the volume receiver stop here.
            raiseOnError(SugrException.UNDEFINED_ERROR);
            _complete = true;
            unregisterVolumeReceiver();

            if (getListener() != null)
                getListener().onError(SugrVideoView.this, new SugrException(SugrException.UNDEFINED_ERROR));

            // Without a caller's listener the error counts as handled (true); otherwise that
            // listener's answer goes back to the player.
            return _wrappedOnErrorListener != null ?
                    _wrappedOnErrorListener.onError(mp, what, extra) : true;
        }
    }

    // ---------------------------------------------------------------------------------

    private class PlaybackWorker implements Runnable {

        /**
         * Progress from this worker's previous run, used to spot a position that jumped back to 0
         * after the end.
         */
        private int _lastProgress = 0;

        @Override
        public void run() {
            final int pos = getCurrentPosition();
            final int duration = getDuration();
            // Integer percent: 7500 ms of a 30000 ms video gives 25. A duration of 0, as before
            // the player knows it, gives 0 instead of dividing by zero.
            final int prog = (duration == 0 ? 0 : pos * 100 / getDuration());

            Log.v(TAG, "Progress " + prog);

            // Playback stopped without a completion callback: treat it as finished when near the end.
            if (!isPlaying() && !_isPaused && !_complete) {
                Log.d(TAG, "No longer playing with prog " + prog + " and lastProg " + _lastProgress);
                // && binds before ||. A position back at 0 after a last reading of 93 counts as
                // done, as does a stop at 96; a stop at 60 does not.
                if (prog == 0 && _lastProgress > 90 || prog >= 95) {
                    Log.d(TAG, "ASSUMING DONE HAX");
                    // onCompletion never reads its argument, so null passes; returning here also
                    // ends polling for this worker.
                    onCompletion(null);

                    return;
                }
            }

            _lastProgress = prog;

            // A progress of 100 is left to onCompletion, which sends it to the trackers.
            if (prog < 100) {
                raiseTrackProgress(prog);
            }

            // The listener's first-quartile event fires at most once per view; it is separate from
            // each Tracker's own quartile counting.
            if (!_hasSeenFirstQuartileBefore && prog >= 25) {
                _hasSeenFirstQuartileBefore = true;
                if (getListener() != null)
                    getListener().onFirstQuartile(SugrVideoView.this);
            }

            // Percent offsets compare with prog, time offsets with the position in ms: "25%" fires
            // at progress 25, and 5500 ms fires once pos reaches 5500.
            if (!_hasSeenSkipOffsetBefore && _skipOffset >= 0 && (_skipOffsetIsPercent ? prog : pos) >= _skipOffset) {
                _hasSeenSkipOffsetBefore = true;
                if (getListener() != null)
                    getListener().onPlaybackSkippable(SugrVideoView.this);
            }

            // Polling repeats every 250 ms until completion, error, close or pause; afterwards
            // start or onPrepared posts a new worker.
            if (_complete == false && _isPaused == false)
                postDelayed(this, 250);
        }
    }

    private class VolumeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");

            Bundle bundle = intent.getExtras();

            Log.v(TAG, intent.getAction());
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.v(TAG, String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }

            // Read as an Integer stream level.
            int curVol = (Integer) intent.getExtras().get(
                    "android.media.EXTRA_VOLUME_STREAM_VALUE");

            Log.d(TAG, "lastVol: " + lastvol + " curVol: " + curVol);
            // Example: 3 to 0 raises mute and 0 to 2 raises unmute; the first broadcast, with
            // lastvol still -1, only records the level.
            if (lastvol >= 1 && curVol == 0) {
                raiseOnMute();
            }

            if (lastvol == 0 && curVol > 0) {
                raiseOnUnmute();
            }

            // lastvol belongs to the view, so it carries over when the receiver is unregistered
            // and registered again.
            lastvol = curVol;
        }
    }

    // ---------------------------------------------------------------------------------

    public void close() {
        raiseOnClose();

        // Marking complete stops the PlaybackWorker at its next run.
        _complete = true;
        unregisterVolumeReceiver();
    }

    // ---------------------------------------------------------------------------------

    private boolean isFullscreen() {
        boolean fullscreen = false;

        if (getContext() instanceof Activity) {
            Window w = ((Activity) getContext()).getWindow();
            // Only an Activity context has a window to inspect; any other context counts as not
            // fullscreen.
            fullscreen = (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        return fullscreen;
    }

    // ---------------------------------------------------------------------------------

    private void raiseOnStart() {
        // Trackers arrive with onAdAvailable; until then this and each raise helper below return
        // without effect.
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            // The duration is the player's value in ms, and the size is the view's laid-out size
            // at the moment playback starts.
            t.onStart(getDuration(), getWidth(), getHeight());
        }
    }

    private void raiseOnPause() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onPause();
        }
    }

    private void raiseOnResume() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onResume();
        }
    }

    private void raiseOnCreate() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onCreate();
        }
    }

    private void raiseTrackProgress(int progress) {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.trackProgress(progress);
        }
    }

    private void raiseOnMute() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onMute();
        }
    }

    private void raiseOnUnmute() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onUnmute();
        }
    }

    private void raiseOnFullscreen() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onFullscreen();
        }
    }

    private void raiseOnClick() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onClick();
        }
    }

    private void raiseOnError(int vastErrorCode) {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onError(vastErrorCode);
        }
    }

    private void raiseOnClose() {
        if (_trackers == null)
            return;

        for (Tracker t : _trackers) {
            t.onClose();
        }
    }

    // ---------------------------------------------------------------------------------
}
