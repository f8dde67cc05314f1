/*
 * Plays a YuMe preroll video as an interstitial inside a separate YuMeActivity. A single shared
 * provider is configured from properties, and requestInterstitial reports an attempt and starts
 * YuMeActivity with the controllerId. onViewReady takes the activity that will host the ad. The
 * first such call creates and initialises the YuMe SDK with that activity's frame layout as
 * parent; later calls reuse the SDK and show the ad straight away. SDK events then drive the
 * listener and close the activity. pause stops playback, kill de-initialises the SDK and drops the
 * activity, and fireDismiss reports a dismissal.
 */
package com.evriria.sdk.adapter.asyume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evriria.sdk.adapter.InterstitialProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.ReflectionUtils;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeParentViewInfo;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;

import java.util.Properties;

import org.json.JSONException;

public class ASYumeInterstitialProvider implements InterstitialProvider {

    /**
     * The one provider shared by both getInstance overloads; its activity and SDK fields persist
     * across requests.
     */
    private static ASYumeInterstitialProvider instance = null;
    private static Object monitor = new Object();
    /**
     * Created on the first onViewReady; while it is non-null, later calls reuse it instead of
     * building a new one.
     */
    private YuMeSDKInterface yuMeSDKInterface;
    private BaseConfig baseConfig;
    /**
     * The activity hosting the current ad; set by onViewReady, cleared by kill, and checked for
     * null before the event handlers use it.
     */
    private YuMeActivity activity;

    private ASYumeInterstitialProvider(){}

    /**
     * Each call replaces baseConfig, so events from an ad already showing are reported to the
     * newest controller's listener.
     */
    public void configure(Properties properties) throws JSONException {
        baseConfig = new BaseConfig(properties);
    }

    public static Provider getInstance(Properties properties) throws JSONException {
        if (!ReflectionUtils.canFindClass("com.yume.android.sdk.YuMeSDKInterface")) {
            throw new IllegalStateException("could not find class.  failing over");
        }
        synchronized (monitor) {
            if(instance == null){
                instance = new ASYumeInterstitialProvider();

            }
            instance.configure(properties);
        }
        return instance;
    }

    /**
     * Returns the existing provider without reconfiguring it, and throws if the properties
     * overload has never run.
     */
    public static Provider getInstance() {
        synchronized (monitor) {
            if(instance == null){
                throw new IllegalStateException("Need to call with properties first");
            }
        }

        return instance;
    }

    @Override
    public void requestInterstitial() {
        // The attempt is reported before the activity starts; the outcome arrives later through
        // the SDK events.
        baseConfig.getProviderListener().onProviderAttempt();

        Intent intent = new Intent(baseConfig.getContext(), YuMeActivity.class);
        Bundle bundle = new Bundle();
        // Only the controllerId travels with the intent, inside a Bundle stored under the payload
        // extra.
        bundle.putString("controllerId", baseConfig.getControllerId());
        intent.putExtra("payload", bundle);
        baseConfig.getContext().startActivity(intent);
    }

    /**
     * The activity must already be set, because its frame layout becomes the SDK's parent view.
     * Any exception during setup is reported as a provider failure and closes the activity,
     * rather than being thrown.
     */
    private void initYumeSDK() throws YuMeException {
        try{
            // The app interface passed here answers the SDK's event, context and parent-view
            // callbacks, and each of them reads the activity field as it stands at call time.
            yuMeSDKInterface.YuMeSDK_Init(baseConfig.getYuMeAdParams(),
                    new YuMeAppInterface() {

                        @Override
                        public void YuMeApp_EventListener(
                                YuMeAdBlockType eAdBlockType,
                                YuMeAdEvent eAdAdEvent, String data) {
                            try {
                                // these events give the status of the ad and its assets
                                switch (eAdAdEvent) {
                                    case AD_READY:
                                        Log.d(this.getClass().getName(), "AD_READY");
                                        break;
                                    case AD_AND_ASSETS_READY: //The Ad and its assets are ready for playback. Play the ad
                                        Log.d(this.getClass().getName(), "AD_AND_ASSETS_READY");
                                        // Playback starts as soon as the ad and its assets are
                                        // ready, and then the activity's hidden views are shown.
                                        yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);

                                        if (activity != null) {
                                            activity.showHiddenViews();
                                        }
                                        break;
                                    case AD_NOT_READY: //ad is not ready. Do cleanup
                                        Log.d(this.getClass().getName(), "AD_NOT_READY");
                                        baseConfig.getProviderListener().onProviderFailure();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                        break;
                                    case AD_PRESENT:
                                        Log.d(this.getClass().getName(), "AD_PRESENT");
                                        break;
                                    case AD_PLAYING:
                                        Log.d(this.getClass().getName(), "AD_PLAYING");
                                        // The impression is counted when playback starts, not when
                                        // it completes.
                                        baseConfig.getProviderListener().onProviderImpression();
                                        break;
                                    case AD_ABSENT:
                                        Log.d(this.getClass().getName(), "AD_ABSENT");
                                        // AD_ABSENT and AD_EXPIRED report a failure but leave the
                                        // activity open, unlike AD_NOT_READY and AD_ERROR.
                                        baseConfig.getProviderListener().onProviderFailure();
                                        break;
                                    case AD_COMPLETED:
                                        Log.d(this.getClass().getName(), "AD_COMPLETED");
                                        // Completion only closes the activity; no dismissal is
                                        // reported from here.
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                        break;
                                    case AD_ERROR:
                                        Log.d(this.getClass().getName(), "AD_ERROR");
                                        baseConfig.getProviderListener().onProviderFailure();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                        break;
                                    case AD_EXPIRED:
                                        Log.d(this.getClass().getName(), "AD_EXPIRED");
                                        baseConfig.getProviderListener().onProviderFailure();
                                        break;

                                }
                            } catch (YuMeException e) {
                                // A YuMeException while handling an event closes the activity
                                // without reporting a failure.
                                e.printStackTrace();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public Context YuMeApp_GetApplicationContext() {
                            // Both context callbacks return null while no activity is attached.
                            return activity == null ? null : activity.getApplicationContext();
                        }

                        @Override
                        public Context YuMeApp_GetActivityContext() {
                            return activity;
                        }

                        @Override
                        public YuMeParentViewInfo YuMeApp_GetParentViewInfo() {
                            // Describes a parent the size of the full display in pixels, placed at
                            // the origin, with no status or title bar height. It returns null when
                            // there is no activity or application context.
                            YuMeParentViewInfo parentView = null;
                            if (activity != null) {
                                Context context = activity.getApplicationContext();
                                if (context != null) {

                                    WindowManager wm = (WindowManager) context
                                            .getSystemService(Context.WINDOW_SERVICE);
                                    Display display = wm.getDefaultDisplay();
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    display.getMetrics(metrics);
                                    parentView = new YuMeParentViewInfo();
                                    parentView.width = metrics.widthPixels;
                                    parentView.height = metrics.heightPixels;
                                    parentView.left = 0;
                                    parentView.top = 0;
                                    parentView.statusBarAndTitleBarHeight = 0;
                                }
                            }
                            return parentView;
                        }

                    });
            // The parent view is set after Init and before InitAd. With no activity, this line
            // throws NullPointerException, which the catch below turns into a failure.
            yuMeSDKInterface.YuMeSDK_SetParentView(activity.getFrameLayout());
            yuMeSDKInterface.YuMeSDK_InitAd(YuMeAdBlockType.PREROLL);
        } catch (Exception e) {
            baseConfig.getProviderListener().onProviderFailure();
            if (activity != null) {
                activity.finish();
            }
        }
    }
    /**
     * Stores the host activity first, since initYumeSDK and the SDK callbacks read it from the
     * field.
     */
    public void onViewReady(YuMeActivity activity) {
        this.activity = activity;
        if(yuMeSDKInterface == null) {
            yuMeSDKInterface = new YuMeSDKInterfaceImpl();
            try {
                initYumeSDK();
            } catch (YuMeException e) {
                this.activity.finish();
            }
        } else {
            try {
                // On reuse, the SDK is moved to the new activity's frame layout and shown without
                // waiting for a fresh AD_AND_ASSETS_READY event.
                yuMeSDKInterface.YuMeSDK_SetParentView(this.activity.getFrameLayout()); //set the current activity;
                yuMeSDKInterface.YuMeSDK_ShowAd(YuMeAdBlockType.PREROLL);
            } catch (YuMeException ex) { //if showing fails, de-initialize and reinitialize the ad
                // If showing fails, the SDK is de-initialised and set up again; if DeInit itself
                // throws a YuMeException, setup is still tried once more.
                try {
                    yuMeSDKInterface.YuMeSDK_DeInit();
                    initYumeSDK();
                } catch (YuMeException e) {
                    try {
                        initYumeSDK();
                    } catch (YuMeException e1) {
                        e.printStackTrace();
                        if (this.activity != null) {
                            this.activity.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this.activity != null) {
                        this.activity.finish();
                    }
                    baseConfig.getProviderListener().onProviderFailure();
                }
            }
        }
    }
    public void pause() {
        // Errors from stopping the ad are only printed; a null SDK means onViewReady has never
        // run.
        try {
            if (yuMeSDKInterface != null)
                yuMeSDKInterface.YuMeSDK_StopAd();
        } catch (YuMeException e) {
            e.printStackTrace();
        }
    }
    /**
     * The field is not cleared after DeInit, so the next onViewReady takes the reuse branch, not
     * the first-time branch. The finished activity is let go.
     */
    public void kill() {
        //de-initialize the SDK to release its resources
        try {
            if (yuMeSDKInterface != null)
                yuMeSDKInterface.YuMeSDK_DeInit();
        } catch (YuMeException e) {
            e.printStackTrace();
        }
        activity = null;
    }
    public void fireDismiss() {
        // Reports the dismissal to the listener of the most recently configured controller.
        baseConfig.getProviderListener().onProviderDismissed();
    }
}
