// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner of a placement; a load tells the listener its outcome, a click on it is told to the listener. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private boolean shown;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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
        // Listener is told before loadAd returns; Meta's answers later.
        AudienceNetworkAds.load(this, listener);
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onImpression(this);
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onClicked(this);
    }

    /** How one load is made. */
    public static class LoadConfig {
        final AdListener listener;

        LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        /**
         * Bid ignored here; Meta loads the bid's ad.
         */
        public LoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
