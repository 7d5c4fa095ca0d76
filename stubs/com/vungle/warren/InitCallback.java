// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Told when the SDK has started or why it could not. */
public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
