// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

import android.view.ViewGroup;

public interface YuMeSDKInterface {
    void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException;

    void YuMeSDK_SetParentView(ViewGroup parentView) throws YuMeException;

    void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException;

    void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException;

    void YuMeSDK_StopAd() throws YuMeException;

    void YuMeSDK_DeInit() throws YuMeException;
}
