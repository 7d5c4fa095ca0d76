// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.hyprmx.android.sdk.core.HyprMX;

/** A placement's banner view; a click on it is told to its listener. */
public class HyprMXBannerView extends FrameLayout {
    private final String placementName;
    private HyprMXBannerListener listener;
    private boolean shown;

    public HyprMXBannerView(Context context, String placementName, HyprMXBannerSize size) {
        super(context);
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setListener(HyprMXBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (HyprMX.INSTANCE.noFill()) {
            listener.onAdFailedToLoad(this);
        } else {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onAdImpression(this);
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onAdClicked(this);
    }
}
