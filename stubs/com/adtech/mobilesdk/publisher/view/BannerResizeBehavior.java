// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.view;

/** How a banner answers a resize that its creative asks for. */
public class BannerResizeBehavior {
}
