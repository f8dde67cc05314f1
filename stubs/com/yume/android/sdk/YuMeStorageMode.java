// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

public enum YuMeStorageMode {
    EXTERNAL_STORAGE
}
