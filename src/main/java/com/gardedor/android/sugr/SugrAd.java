/*
 * Plain holder pairing an ad URI with its click URI, both as public mutable fields.
 */
package com.gardedor.android.sugr;

import android.net.Uri;

public class SugrAd {
    public Uri adUri;
    public Uri clickUri;
}
