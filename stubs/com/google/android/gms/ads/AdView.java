// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's view: set its size, ad unit and listener, then load it; a click on it is told to the listener. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;
    private boolean shown;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Answers at once, on the calling thread; the SDK's load answers later.
        if (MobileAds.noFill()) {
            adListener.onAdFailedToLoad(new LoadAdError("No fill"));
        } else {
            adListener.onAdLoaded();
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
            adListener.onAdImpression();
        }
    }

    /** A user's click on the banner. */
    public void click() {
        adListener.onAdClicked();
    }
}
