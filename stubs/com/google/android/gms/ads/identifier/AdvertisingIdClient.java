// Stand-in for Google Play services' AdvertisingIdClient: a plain placeholder that answers as a
// device with Play services would, not the real service.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /** Throws IllegalStateException on the main thread, as Play services does. */
    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        return new Info(ID, false);
    }

    public static final class Info {
        private final String _id;
        private final boolean _limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            _id = id;
            _limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return _id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return _limitAdTracking;
        }
    }
}
