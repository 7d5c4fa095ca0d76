// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Told what happens while an ad of the placement plays. */
public interface PlayAdCallback {
    void onAdShown(String placementId);

    void onAdClicked(String placementId);

    void onAdRewarded(String placementId);

    void onAdClosed(String placementId);

    void onAdShowFailed(String placementId, VungleException exception);
}
