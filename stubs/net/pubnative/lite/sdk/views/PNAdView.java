// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's view. */
public class PNAdView extends FrameLayout {
    /** Told whether the banner loaded, when it is clicked, and its impression. */
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdClick();

        void onAdImpression();
    }

    public PNAdView(Context context) {
        super(context);
    }
}
