// Stand-in for the Google Play services advertising-id client (an ad service that can't be had
// here). It reports that no advertising id is available, so device ids fall back to the UUID path.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /** Always fails: this device has no advertising-id service. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // No main-thread check, unlike Play services, which throws IllegalStateException there.
        throw new IOException("advertising id service not available");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
