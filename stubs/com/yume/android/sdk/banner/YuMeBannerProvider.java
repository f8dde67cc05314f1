// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk.banner;

public enum YuMeBannerProvider {
    DFP
}
