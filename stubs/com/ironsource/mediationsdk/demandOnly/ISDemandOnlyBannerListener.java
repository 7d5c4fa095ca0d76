// Stand-in for the ironSource ad SDK (com.ironsource.mediationsdk), with the members this code calls.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Told what happens to a banner, by instance id: loaded or not, clicked, its impression. */
public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);

    void onBannerAdLoadFailed(String instanceId, IronSourceError error);

    void onBannerAdClicked(String instanceId);

    void onBannerAdShown(String instanceId);
}
