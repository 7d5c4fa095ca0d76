// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

/** Told whether an ad loaded and what happens when it shows. */
public interface OguryAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
