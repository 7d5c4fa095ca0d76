// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

/** A banner's view that loads a zone's banner, or renders a bid's markup; a click on it is told to its listener. */
public class HyBidAdView extends PNAdView {
    private Listener listener;
    private boolean shown;

    public HyBidAdView(Context context) {
        super(context);
    }

    public void setMediation(boolean isMediation) {
    }

    public void load(String appToken, String zoneId, Listener listener) {
        this.listener = listener;
        HyBid.load(listener::onAdLoaded, listener::onAdLoadFailed);
    }

    public void renderAd(String adMarkup, Listener listener) {
        // Ignores the markup, unlike HyBid, which renders it into this view.
        load(null, null, listener);
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onAdImpression();
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onAdClick();
    }
}
