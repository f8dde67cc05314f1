// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fetches and plays nothing. InitAd reports the ad and its assets ready; ShowAd shows a word in
 * the parent view and reports the ad playing and then completed; it throws while the SDK is not
 * initialised (before Init or after DeInit). Events arrive on the main thread.
 */
public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
    private final Handler _main = new Handler(Looper.getMainLooper());
    private YuMeAppInterface _app;
    private ViewGroup _parentView;
    private boolean _initialised;

    @Override
    public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException {
        _app = appInterface;
        _initialised = true;
    }

    @Override
    public void YuMeSDK_SetParentView(ViewGroup parentView) throws YuMeException {
        _parentView = parentView;
    }

    @Override
    public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException {
        raise(adBlockType, YuMeAdEvent.AD_AND_ASSETS_READY);
    }

    @Override
    public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException {
        if (!_initialised) {
            throw new YuMeException();
        }
        TextView word = new TextView(_parentView.getContext());
        word.setText("YuMe video ad");
        _parentView.addView(word);
        raise(adBlockType, YuMeAdEvent.AD_PLAYING);
        raise(adBlockType, YuMeAdEvent.AD_COMPLETED);
    }

    @Override
    public void YuMeSDK_StopAd() throws YuMeException {
    }

    @Override
    public void YuMeSDK_DeInit() throws YuMeException {
        _initialised = false;
        _main.removeCallbacksAndMessages(null);
    }

    private void raise(final YuMeAdBlockType adBlockType, final YuMeAdEvent event) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                _app.YuMeApp_EventListener(adBlockType, event, null);
            }
        });
    }
}
