// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

/** Also told when the interstitial is on screen and when it is dismissed. */
public interface InterstitialAdListener extends AdListener {
    void onShown(Ad ad);

    void onDismissed(Ad ad);
}
