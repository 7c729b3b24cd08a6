// Stand-in for Google Play services' advertising id (com.google.android.gms.ads.identifier.AdvertisingIdClient):
// no id, i.e. Google Play services not available, unless a test sets one with setAdvertisingId.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private static String advertisingId;

    /** For tests: the advertising id that getAdvertisingIdInfo answers (null, the default: not available). */
    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (advertisingId == null) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
        return new Info(advertisingId);
    }
}
