package com.evriria.sdk.adapter.asyume;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evriria.sdk.view.ASInterstitialActivity;
import com.evriria.sdk.view.component.InterstitialCloseButton;

/**
 * ASYume plays its ads into a layout of the app's. This activity holds that layout and hands itself
 * to ASYumeInterstitialProvider, which sets the ad up and tells it when to show its hidden views.
 */
public class YuMeActivity extends ASInterstitialActivity {
    private FrameLayout frameLayout; // The YuMe SDK plays its ad inside this FrameLayout.

    /**
     * Goes fullscreen, builds the views, registers the close button and hands this activity to the
     * provider.
     *
     * @param savedInstanceState This is a Bundle object that is passed into the onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tryToGoFullScreen();

        buildVideoPlayer();

        registerEvents();

        playVideo();
    }

    /**
     * One RelativeLayout holding the FrameLayout the SDK plays into and the close button, which
     * stays hidden until the ad is ready.
     */
    @Override
    protected void buildVideoPlayer() {
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);

        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        frameLayout.setBackgroundColor(Color.BLACK);

        interstitialCloseButton = new InterstitialCloseButton(this);
        interstitialCloseButton.setVisibility(View.GONE);

        relativeLayout.addView(frameLayout);
        relativeLayout.addView(interstitialCloseButton);

        setContentView(relativeLayout);
    }

    @Override
    protected void registerEvents() {
        interstitialCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ASYumeInterstitialProvider) ASYumeInterstitialProvider.getInstance()).fireDismiss();
                YuMeActivity.this.finish();
            }
        });
    }

    /**
     * The provider sets the ad up once it has this activity's layout.
     */
    @Override
    protected void playVideo() {
        ((ASYumeInterstitialProvider) ASYumeInterstitialProvider.getInstance()).onViewReady(this);
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Called by the provider once the ad and its assets are ready.
     */
    public void showHiddenViews() {
        interstitialCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ASYumeInterstitialProvider) ASYumeInterstitialProvider.getInstance()).pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ASYumeInterstitialProvider) ASYumeInterstitialProvider.getInstance()).kill();
    }
}
