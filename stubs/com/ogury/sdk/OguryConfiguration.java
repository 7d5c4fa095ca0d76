// Stand-in for the Ogury ad SDK (com.ogury.sdk), with the members this code calls.
package com.ogury.sdk;

import android.content.Context;

/** What the SDK starts with: the app's asset key and monitoring info. */
public class OguryConfiguration {
    private OguryConfiguration() {
    }

    public static class Builder {
        public Builder(Context context, String assetKey) {
        }

        public Builder putMonitoringInfo(String key, String value) {
            return this;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration();
        }
    }
}
