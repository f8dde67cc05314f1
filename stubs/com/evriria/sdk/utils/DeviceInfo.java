// Stand-in for the mediation host SDK's API, which loads the adapters: a plain placeholder, not the real host.
package com.evriria.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceInfo {
    /** A phone is anything below the large screen layout. */
    public static boolean isPhone(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
