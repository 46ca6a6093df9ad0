package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising id client, which is not served here. There are
 * no Play services on this machine, so it always reports them unavailable. Compiled for the build
 * and the tests only: an app brings the real Play services.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Always throws; Play services returns the advertising id info.
        throw new GooglePlayServicesNotAvailableException("Google Play services are not available");
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
