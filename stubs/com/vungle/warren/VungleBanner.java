// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

/** A loaded banner's view: rendering it is its impression; a click on it is told to its callback. */
public class VungleBanner extends FrameLayout {
    private final String placementId;
    private final PlayAdCallback callback;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
    }

    public void renderAd() {
        callback.onAdShown(placementId);
    }

    /** Ends the ad, as its callback is told. */
    public void destroyAd() {
        callback.onAdClosed(placementId);
    }

    /** A user's click on the banner. */
    public void click() {
        callback.onAdClicked(placementId);
    }
}
