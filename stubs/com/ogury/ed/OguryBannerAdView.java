// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's view: set its ad unit, listener and size, then load it; a click on it is told to the listener. */
public class OguryBannerAdView extends FrameLayout {
    private OguryBannerAdListener listener;
    private boolean shown;

    public OguryBannerAdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; Ogury loads this ad unit's banner.
     */
    public void setAdUnit(String adUnitId) {
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(OguryBannerAdSize size) {
    }

    public void loadAd() {
        OguryAds.load(listener);
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onAdDisplayed();
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onAdClicked();
    }
}
