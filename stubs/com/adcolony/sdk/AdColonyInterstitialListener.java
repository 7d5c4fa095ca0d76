// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

/** Told the outcome of a full-screen ad request and what happens when the ad shows. */
public abstract class AdColonyInterstitialListener {
    public void onRequestFilled(AdColonyInterstitial interstitial) {
    }

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial interstitial) {
    }

    public void onClicked(AdColonyInterstitial interstitial) {
    }

    public void onClosed(AdColonyInterstitial interstitial) {
    }
}
