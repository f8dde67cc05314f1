/*
 * Plays a video ad full-screen in landscape from an AdResponse passed as a serializable extra.
 * onCreate builds a RelativeLayout holding the video view, an empty top-right close image, a
 * centred spinner and a hidden bottom-left circular progress bar. It attaches the view to a
 * SugrEngine, whose ISugrPlayerListener callbacks drive the UI. When playback starts, an animator
 * fills the progress bar over the reported duration. onPause saves the playback position and
 * animator duration and cancels the animator; onResume seeks back and rebuilds the animator at the
 * player's position. The close button appears on the skippable callback, at the first quartile
 * when the forced style is set, or through a 5-second fallback while nothing plays; until then
 * back presses are ignored.
 */
package com.gardedor.android.melbedex;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melbedex.common.AdResponse;
import com.melbedex.mraid.Util;
import com.gardedor.android.sugr.ISugrPlayerListener;
import com.gardedor.android.sugr.SugrEngine;
import com.gardedor.android.sugr.SugrException;
import com.gardedor.android.sugr.SugrVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class VideoActivity extends Activity implements ISugrPlayerListener {
	SugrEngine _engine;
	public static final String BUNDLE_VAST_DATA = "vast";
	public static final String STYLE_FORCE_CLOSE_BUTTON = "forcex";
	SugrVideoView _videoView;
	private static final String TAG = "VideoActivity";
	private ImageView _imgEx;
	
	/**
	 * Playback position in ms saved in onPause; 0 means there is nothing to restore, and onResume
	 * seeks only when it is positive.
	 */
	private int _position = 0;
	private ProgressBar _bar;
	private HoloCircularProgressBar _holoBar;
	/**
	 * Non-null only while a progress animation exists; onPause cancels and nulls it so
	 * onSeekComplete can rebuild it.
	 */
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * Created with the activity, so its callbacks run on the main thread and may touch views.
	 */
	private Handler _fallbackHandler = new Handler();
	
	float animatedFraction = 0.0f;
	/**
	 * Animator duration saved in onPause and used as the length of the rebuilt animator after a
	 * resume.
	 */
	long originalDuration = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Theme and orientation are set before super.onCreate so they apply when the window is
    	// created.
    	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Expects extras to be present with the response under this key, as the launching intent
        // supplies it.
        AdResponse res = (AdResponse)getIntent().getExtras().getSerializable(BUNDLE_VAST_DATA);

        _engine = new SugrEngine(res, this);
        
        RelativeLayout rl = new RelativeLayout(this);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        _videoView = new SugrVideoView(this);
        _videoView.setId(Util.generateViewId());
        _videoView.setLayoutParams(lp);
        rl.addView(_videoView);

        _imgEx = new ImageView(this);
        _imgEx.setId(Util.generateViewId());
        // 32dp converted to pixels for the current display; at density 2.0 this is 64px square.
        RelativeLayout.LayoutParams lp2 = 
        		new RelativeLayout.LayoutParams(
        				(int)TypedValue.applyDimension(
        						TypedValue.COMPLEX_UNIT_DIP, 
        						32, 
        						getResources().getDisplayMetrics()
        						), 
        				(int)TypedValue.applyDimension(
        						TypedValue.COMPLEX_UNIT_DIP, 
        						32, 
        						getResources().getDisplayMetrics()
        						)
        				);
        lp2.setMargins(
        		0, 
        		(int)TypedValue.applyDimension(
        				TypedValue.COMPLEX_UNIT_DIP, 
        				4, 
        				getResources().getDisplayMetrics()), 
        				(int)TypedValue.applyDimension(
        						TypedValue.COMPLEX_UNIT_DIP, 
        						4, 
        						getResources().getDisplayMetrics()
        						), 
        						0
        		);
        // With the 4dp top and right margins set above, this pins the close image to the top-right
        // corner.
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _imgEx.setLayoutParams(lp2);
        rl.addView(_imgEx);
        
        _videoView.setSugrPlayerListener(this);
        _bar = new ProgressBar(this);
        RelativeLayout.LayoutParams loadingParams = 
        		new RelativeLayout.LayoutParams(
        				(int)TypedValue.applyDimension(
        						TypedValue.COMPLEX_UNIT_DIP, 
        						30, 
        						getResources().getDisplayMetrics()
        				), 
        				(int)TypedValue.applyDimension(
        						TypedValue.COMPLEX_UNIT_DIP, 
        						30, 
        						getResources().getDisplayMetrics()
        				)
        		);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _bar.setLayoutParams(loadingParams);
        _bar.setId(android.R.id.progress);
        _bar.setIndeterminate(true);
        rl.addView(_bar);
        
        _holoBar = new HoloCircularProgressBar(this);
        _holoBar.setId(Util.generateViewId());
        // Hidden until onPlaybackStarted, while the indeterminate spinner shows loading.
        _holoBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
        		(int)TypedValue.applyDimension(
        				TypedValue.COMPLEX_UNIT_DIP, 
        				32, 
        				getResources().getDisplayMetrics()), 
        		(int)TypedValue.applyDimension(
        				TypedValue.COMPLEX_UNIT_DIP, 
        				32, 
        				getResources().getDisplayMetrics()));
        lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp3.setMargins((int)TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 
        		4, 
        		getResources().getDisplayMetrics()), 
        		0, 
        		0, 
        		(int)TypedValue.applyDimension(
        				TypedValue.COMPLEX_UNIT_DIP, 
        				4, 
        				getResources().getDisplayMetrics()));
        _holoBar.setLayoutParams(lp3);
        rl.addView(_holoBar);
        
        addContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		// The engine is attached only after the view is in the layout and the player listener is
		// set, so its callbacks reach this activity.
		_engine.attachView(_videoView);

		_imgEx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_videoView.close();
				_videoView.stopPlayback();
				// Closes and stops the video first, then finishes the activity 500 ms later.
				_videoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		});
		
    }

    @Override
	protected void onPause() {
    	super.onPause();
    	// When the activity is finishing, the position is not saved, so a later resume does not
    	// seek.
    	if (!isFinishing()) {
    		_position = _videoView.getCurrentPosition();
    		Log.d(TAG, "Pausing at " + _position);
    		_videoView.pause();
    	}
    	
    	// Saves the animator duration, then cancels and nulls the animator; onSeekComplete
    	// rebuilds it from the saved value.
    	if (mProgressBarAnimator != null) {
    		animatedFraction = mProgressBarAnimator.getAnimatedFraction();
    		originalDuration = mProgressBarAnimator.getDuration();
    		mProgressBarAnimator.cancel();
    		mProgressBarAnimator = null;
    	}
    	// Drops the pending 5-second fallback so it cannot fire while paused; onResume posts a
    	// fresh one.
    	_fallbackHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (_position > 0) {
			_videoView.resume();
			Log.d(TAG, "Resuming to " + _position);
			Log.d(TAG, "Current position: " + _videoView.getCurrentPosition());
			_videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(final MediaPlayer mp) {
					// The listener removes itself so later seeks do not restart the progress
					// animation.
					_videoView.setOnSeekCompleteListener(null);
					Log.d(TAG, "vpos: " + _videoView.getCurrentPosition() + " mpPos: " + mp.getCurrentPosition());
					// The animator is released in onPause; rebuild it with the saved duration
					if (mProgressBarAnimator == null) {
						// Nothing was saved when playback never started, so the bar is left
						// without an animation.
						if (originalDuration <= 0) {
							return;
						}
						mProgressBarAnimator = ObjectAnimator
								.ofFloat(_holoBar, "progress", 1);
						mProgressBarAnimator.setDuration(originalDuration);
					}
					// Both the resumed and the rebuilt animator get a listener here that pushes
					// each animated value into the bar.
					mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							_holoBar.setProgress((Float) animation
									.getAnimatedValue());
						}

					});
					mProgressBarAnimator.start();
					
					// Jumps the animation to the player's current position in ms; with a 30000 ms
					// duration and position 15000, it lands halfway through its time.
					mProgressBarAnimator.setCurrentPlayTime(mp.getCurrentPosition());
				}
			});
			_videoView.seekTo(_position);
		}
		
		// Posted on every resume: after 5 s, if the video is still not playing and no close image
		// is set, the close button is shown as a fallback.
		_fallbackHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!_videoView.isPlaying() && !isCloseButtonVisible()) {
					loadCloseButton();
				}
			}
		}, 5000);
	}

	@Override
	public void onPlaybackStarted(SugrVideoView sugrVideoView) {
		Log.d(TAG, "onPlaybackStarted");
		_bar.setVisibility(View.GONE);
		_holoBar.setVisibility(View.VISIBLE);
		_holoBar.startAnimation(new FadeInAnimation());
		Log.d(TAG, "Reported duration " + sugrVideoView.getDuration());
		// The animator runs for the same number of ms as the reported video duration, so the bar
		// reaches 1 as the video ends.
		animate(_holoBar, sugrVideoView.getDuration());
	}
	
	private void animate(final HoloCircularProgressBar progressBar, int duration) {
		mProgressBarAnimator = ObjectAnimator
				.ofFloat(progressBar, "progress", 1);
		mProgressBarAnimator.setDuration(duration);
		
		
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}

		});
		mProgressBarAnimator.start();
	}
	
	@Override
	public void onPlaybackEnded(SugrVideoView sugrVideoView) {
		Log.d(TAG, "onPlaybackEnded");
		// Cleared before finishing so no position is kept for a later resume.
		_position = 0;
		finish();
	}

	@Override
	public void onPlaybackSkippable(SugrVideoView sugrVideoView) {
		Log.d(TAG, "onPlaybackSkippable");
		loadCloseButton();
	}

	@Override
	public void onFirstQuartile(SugrVideoView sugrVideoView) {
		// The flag is read with a default of false, so the quartile shows the close button only
		// when the launching intent set it.
		if (getIntent().getExtras().getBoolean(STYLE_FORCE_CLOSE_BUTTON, false)) {
			loadCloseButton();
		}
	}
	
	/**
	 * Fades a view from fully transparent to opaque over 350 ms.
	 */
	private static class FadeInAnimation extends AlphaAnimation {

		public FadeInAnimation() {
			super(0, 1);
			setDuration(350);
		}
		
	}
	
	private void loadCloseButton() {
		// The close image is decoded from a classpath resource each time; setting it makes
		// isCloseButtonVisible true, and repeated calls replay the fade.
		InputStream is = getClassLoader().getResourceAsStream("com/gardedor/android/vindico/x_mark_521.png");
		Bitmap b = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			// Nothing more to release.
		}
		_imgEx.setImageBitmap(b);
		_imgEx.startAnimation(new FadeInAnimation());
	}
	
	private boolean isCloseButtonVisible() {
		// Judged by whether a drawable is set, not by view visibility, because the ImageView stays
		// VISIBLE and only gains an image in loadCloseButton.
		return _imgEx.getDrawable() != null;
	}

	@Override
	public void onError(SugrVideoView sugrVideoView, SugrException exception) {
		Log.w(TAG, "onError");
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back presses do nothing until the close button has been shown.
		if (isCloseButtonVisible()) {
			_videoView.close();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onClick(Uri clickThroughUrl, SugrVideoView sugrVideoView) {
		Log.d(TAG, "onClick");
		if (!TextUtils.isEmpty(clickThroughUrl.getQuery())) {
			// Rebuilds the URL from scheme, host, optional port and path, then encodes the whole
			// query as one value, so "a=b&c=d" becomes "a%3Db%26c%3Dd"; any fragment is dropped.
			String encodedUrl = clickThroughUrl.getScheme() + "://" + clickThroughUrl.getHost() + ((clickThroughUrl.getPort() != -1 ? ":" + clickThroughUrl.getPort() : "")) + clickThroughUrl.getPath() + '?' + URLEncoder.encode(clickThroughUrl.getQuery());
			Log.d(TAG, clickThroughUrl.toString());
			Log.d(TAG, encodedUrl);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedUrl));
			startActivity(browserIntent);
		} else {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, clickThroughUrl);
			startActivity(browserIntent);
		}
		// Both branches return true after starting the browser intent.
		return true;
	}

}
