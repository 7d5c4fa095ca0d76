// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.banner;

/** Told what happens to a banner view: loaded or not, and clicked. */
public interface HyprMXBannerListener {
    void onAdLoaded(HyprMXBannerView view);

    void onAdFailedToLoad(HyprMXBannerView view);

    void onAdClicked(HyprMXBannerView view);
}
