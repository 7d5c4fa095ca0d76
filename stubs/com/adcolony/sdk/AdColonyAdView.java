// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A filled banner's view; a click on it is told to its request's listener. */
public class AdColonyAdView extends FrameLayout {
    private final AdColonyAdSize adSize;
    private final AdColonyAdViewListener listener;
    private boolean shown;

    AdColonyAdView(Context context, AdColonyAdSize adSize, AdColonyAdViewListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public AdColonyAdSize getAdSize() {
        return adSize;
    }

    /**
     * This does nothing, unlike the real SDK's teardown.
     */
    public boolean destroy() {
        return true;
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onShow(this);
        }
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onClicked(this);
    }
}
