// Stand-in for the YuMe ad SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.yume.android.sdk;

/** Where ads come from and how they are cached. */
public class YuMeAdParams {
    public String adServerUrl;
    public String domainId;
    public float storageSize;
    public int adTimeout;
    public int videoTimeout;
    public YuMeStorageMode eStorageMode;
    public boolean bSupportSurvey;
}
