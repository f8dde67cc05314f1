// Stand-in for the AdTech mobile SDK: a plain placeholder that lets the adapter run, not the real SDK.
package com.adtech.mobilesdk.publisher.view;

public interface OpenLandingPageListener {
    /** Lets an app that opens a landing page itself tell the SDK when it closes. */
    interface NonModalLandingPageHandlerCallback {
    }
}
