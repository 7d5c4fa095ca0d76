// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Told whether an ad of the placement loaded. */
public interface LoadAdCallback {
    void onAdLoaded(String placementId);

    void onAdLoadFailed(String placementId, VungleException exception);
}
