package com.evriria.sdk.adapter.asadtech;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.vast.AdType;
import com.adtech.mobilesdk.publisher.vast.AdtechVideoConfiguration;
import com.adtech.mobilesdk.publisher.vast.AdtechVideoView;
import com.adtech.mobilesdk.publisher.vast.CompanionView;
import com.adtech.mobilesdk.publisher.vast.VideoViewListener;
import com.adtech.mobilesdk.publisher.view.OpenLandingPageListener;
import com.evriria.sdk.utils.DeviceInfo;
import com.evriria.sdk.view.ASInterstitialActivity;
import com.evriria.sdk.view.component.InterstitialCloseButton;

import java.util.Map;

/**
 * ASAdTech uses their own activity for the video player. This extends the ASInterstitialActivty so that the
 * player is built, wired up and started the same way as other interstitials.
 */
public class AdTechActivity extends ASInterstitialActivity {
    /**
     * Kept as a Context so the anonymous listeners can pass the activity to DeviceInfo.isPhone.
     */
    private Context self = this;
    private AdtechVideoView adtechView; // AdTech View this will contain the video player that comes from the ASAdTech SDK
    private FrameLayout frameLayout; // This is a FrameLayout where the AdtechVideoView creates its views inside of.

    /**
     * The onCreate will set the application into fullscreen, create the view, register all the click and other listeners, and start the video.
     *
     * @param savedInstanceState This is a Bundle object that is passed into the onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. registerEvents needs the close button and video view created by
        // buildVideoPlayer, and playback starts only after the listeners are attached.
        super.onCreate(savedInstanceState);

        tryToGoFullScreen();

        buildVideoPlayer();

        registerEvents();

        playVideo();
    }

    /**
     * This creates the AdTech activity view. In AdTech, the activity creates 1 RelativeLayout, 1 FrameLayout, and 1 AdtechVideoView.
     * The FrameLayout frameLayout is the parent of the AdtechVideoView object. The RelativeLayout is for the close button that is overlayed.
     */
    @Override
    protected void buildVideoPlayer() {
        // relativeLayout and interstitialCloseButton are inherited fields, so the base activity
        // sees the instances created here.
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);

        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout.setBackgroundColor(Color.BLACK);

        interstitialCloseButton = new InterstitialCloseButton(this);

        adtechView = new AdtechVideoView(this);
        adtechView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Values come from the provider singleton, so getInstance(Properties) must have configured
        // it before this activity starts. Otherwise getBaseConfig() returns null and these lines
        // throw NullPointerException.
        AdtechVideoConfiguration adtechAdConfiguration = new AdtechVideoConfiguration("SampleApp");
        // Only pre-roll linear ads are requested.
        adtechAdConfiguration.setLinearAdTypes(AdType.PRE_ROLL);
        adtechAdConfiguration.setAlias(((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).getBaseConfig().getAlias());
        adtechAdConfiguration.setDomain(((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).getBaseConfig().getDomain());
        adtechAdConfiguration.setNetworkId(((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).getBaseConfig().getNetworkId());
        adtechAdConfiguration.setSubnetworkId(((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).getBaseConfig().getSubNetworkId());

        adtechView.setVideoConfiguration(adtechAdConfiguration);

        frameLayout.addView(adtechView);
        relativeLayout.addView(frameLayout);
        // The button is added after the frame, and RelativeLayout draws later children on top, so
        // the close button stays above the video.
        relativeLayout.addView(interstitialCloseButton);

        setContentView(relativeLayout);
    }

    @Override
    protected void registerEvents() {
        interstitialCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).fireDismissEvent();
                AdTechActivity.this.finish();
            }
        });

        // Returning true marks the error as handled. MediaPlayer would otherwise go on to call its
        // completion listener. The failed ad's activity closes.
        adtechView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).fireFailureEvent();
                AdTechActivity.this.finish();
                return true;
            }
        });

        adtechView.setVideoViewListener(new VideoViewListener() {

            @Override
            public void onAdsPrepared() {
                // Orientation is switched only once ads are prepared, and only on phones. The
                // impression is reported after that.
                if (DeviceInfo.isPhone(self)) {// On phones the ad is shown in landscape
                    AdTechActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                ((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).fireImpressionEvent();
            }

            // Returning false leaves the SDK to open the landing page itself.
            @Override
            public boolean shouldInterceptLandingPageOpening(String s, OpenLandingPageListener.NonModalLandingPageHandlerCallback nonModalLandingPageHandlerCallback) {
                return false;
            }

            @Override
            public void onLinearAdStarted(AdType adType, Map<AdType, CompanionView> map) {
            }

            // The finish event is reported before the activity closes.
            @Override
            public void onLinearAdStopped(AdType adType) {
                ((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).fireFinishEvent();
                AdTechActivity.this.finish();
            }

        });

        // Returning true consumes every touch, so the video view never handles touches itself.
        // Only ACTION_UP reports a click, so one tap counts once.
        adtechView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ASAdTechInterstitialProvider) ASAdTechInterstitialProvider.getInstance()).fireClickEvent();
                }
                return true;
            }
        });
    }

    @Override
    protected void playVideo() {
        adtechView.play();
    }

    /**
     * The AdTech view is destroyed after the base activity's own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adtechView.destroy();
    }

}
