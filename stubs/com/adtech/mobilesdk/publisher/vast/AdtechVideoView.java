// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.vast;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** Plays nothing: play() shows a word and reports the pre-roll prepared and then stopped. */
public class AdtechVideoView extends TextView {
    private AdtechVideoConfiguration _configuration;
    private MediaPlayer.OnErrorListener _onErrorListener;
    private VideoViewListener _listener;

    public AdtechVideoView(Context context) {
        super(context);
    }

    public void setVideoConfiguration(AdtechVideoConfiguration configuration) {
        _configuration = configuration;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        _onErrorListener = listener;
    }

    public void setVideoViewListener(VideoViewListener listener) {
        _listener = listener;
    }

    public void play() {
        setText("AdTech video ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_listener != null) {
                    _listener.onAdsPrepared();
                    _listener.onLinearAdStopped(AdType.PRE_ROLL);
                }
            }
        });
    }

    public void destroy() {
        _listener = null;
    }
}
