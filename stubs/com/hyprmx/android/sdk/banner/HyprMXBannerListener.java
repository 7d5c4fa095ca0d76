// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.banner;

/** Told what happens to a banner view: loaded or not, clicked, and its impression. */
public interface HyprMXBannerListener {
    void onAdLoaded(HyprMXBannerView view);

    void onAdFailedToLoad(HyprMXBannerView view);

    void onAdClicked(HyprMXBannerView view);

    void onAdImpression(HyprMXBannerView view);
}
