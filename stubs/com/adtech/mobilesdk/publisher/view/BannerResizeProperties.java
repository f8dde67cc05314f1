// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.view;

/** The resize that a banner's creative asks for. */
public class BannerResizeProperties {
}
