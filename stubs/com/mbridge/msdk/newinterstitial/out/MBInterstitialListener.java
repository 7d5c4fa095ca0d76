// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.newinterstitial.out), with the members this code calls.
package com.mbridge.msdk.newinterstitial.out;

/** Told whether an interstitial loaded, and what happens when it shows. */
public interface MBInterstitialListener {
    void onLoaded();

    void onLoadFailed(String message);

    void onShown();

    void onClicked();

    void onClosed();
}
