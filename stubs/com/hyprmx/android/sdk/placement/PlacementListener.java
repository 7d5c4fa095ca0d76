// Stand-in for the HyprMX ad SDK (com.hyprmx.android.sdk), with the members this code calls.
package com.hyprmx.android.sdk.placement;

/** Told what happens to a placement's ad: loaded or not, then its show. */
public interface PlacementListener {
    void onAdAvailable(Placement placement);

    void onAdNotAvailable(Placement placement);

    void onAdStarted(Placement placement);

    void onAdRewarded(Placement placement, String rewardName, int rewardValue);

    void onAdClosed(Placement placement, boolean finished);
}
