package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

/** The host's listener of its rewarded placements: as the interstitial one, and the completion with the reward. */
public interface RewardedListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    /**
     * userRewarded tells whether the completed ad earned the reward, so a completion alone doesn't
     * grant it.
     */
    void onCompletion(String placementId, boolean userRewarded);

    void onRequestStart(String placementId);
}
