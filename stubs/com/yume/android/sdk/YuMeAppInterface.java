// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

import android.content.Context;

/** What the app hands the SDK: its events' listener, its contexts and where to play. */
public interface YuMeAppInterface {
    void YuMeApp_EventListener(YuMeAdBlockType eAdBlockType, YuMeAdEvent eAdEvent, String data);

    Context YuMeApp_GetApplicationContext();

    Context YuMeApp_GetActivityContext();

    YuMeParentViewInfo YuMeApp_GetParentViewInfo();
}
