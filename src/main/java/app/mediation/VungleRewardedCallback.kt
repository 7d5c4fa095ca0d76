package app.mediation

import com.vungle.warren.PlayAdCallback

/**
 * Holds the rewarded ad it was created for.
 */
class VungleRewardedCallback(val rewardedVideoAd: VungleCachedRewardedVideoAd) :
    PlayAdCallback {
}
