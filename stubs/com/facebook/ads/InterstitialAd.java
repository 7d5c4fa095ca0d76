// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad of a placement; its show tells the listener, on the main thread, shown, impression and dismissed. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        loaded = AudienceNetworkAds.load(this, listener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        loaded = false;
        boolean clicked = AudienceNetworkAds.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onShown(this);
            listener.onImpression(this);
            if (clicked) {
                listener.onClicked(this);
            }
            listener.onDismissed(this);
        });
        return true;
    }

    /** How one load is made. */
    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfigBuilder withCacheFlags(CacheFlag flags) {
            return this;
        }

        /**
         * The bid payload is ignored, so a load with a bid is the same as one without, unlike the
         * Meta SDK, which loads the ad that the bid won.
         */
        public LoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
