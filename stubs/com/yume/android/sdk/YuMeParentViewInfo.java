// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

/** Where the ad is placed, in pixels. */
public class YuMeParentViewInfo {
    public int width;
    public int height;
    public int left;
    public int top;
    public int statusBarAndTitleBarHeight;
}
