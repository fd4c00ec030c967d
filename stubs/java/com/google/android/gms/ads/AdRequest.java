/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which can't be had here: it
 * carries the test devices the request names.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<String>(mTestDevices));
        }
    }
}
