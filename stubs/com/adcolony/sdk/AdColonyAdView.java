// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A filled banner's view; a click on it is told to its request's listener. */
public class AdColonyAdView extends FrameLayout {
    private final AdColonyAdSize adSize;
    private final AdColonyAdViewListener listener;

    AdColonyAdView(Context context, AdColonyAdSize adSize, AdColonyAdViewListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public AdColonyAdSize getAdSize() {
        return adSize;
    }

    public boolean destroy() {
        return true;
    }

    /** A user's click on the banner. */
    public void click() {
        listener.onClicked(this);
    }
}
