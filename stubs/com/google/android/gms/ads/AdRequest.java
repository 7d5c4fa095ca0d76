// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/** One ad request: for an ad unit's own ad, or, with an ad string, for the ad of a bid. */
public class AdRequest {
    public static class Builder {
        public Builder setAdString(String adString) {
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        /**
         * The arguments are dropped in this stub; the SDK's builder keeps them in the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
