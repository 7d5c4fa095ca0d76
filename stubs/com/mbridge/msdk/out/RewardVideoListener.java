// Stand-in for the Mintegral ad SDK (com.mbridge.msdk.out), with the members this code calls.
package com.mbridge.msdk.out;

/** Told whether a rewarded video loaded, and what happens when it shows. */
public interface RewardVideoListener {
    void onLoaded();

    void onLoadFailed(String message);

    void onShown();

    void onClicked();

    void onRewarded();

    void onClosed();
}
