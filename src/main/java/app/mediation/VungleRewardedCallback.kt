/*
 * Forwards Vungle playback callbacks to the rewarded ad's AdDisplay. It ignores the placementId
 * argument and reports a reward by setting the reward listener to true.
 */
package app.mediation

import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleRewardedCallback(val rewardedVideoAd: VungleCachedRewardedVideoAd) :
    PlayAdCallback {
    override fun onAdShown(placementId: String) = rewardedVideoAd.adDisplay.reportImpression()

    override fun onAdClicked(placementId: String) = rewardedVideoAd.adDisplay.reportAdClicked()

    override fun onAdRewarded(placementId: String) {
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdClosed(placementId: String) = rewardedVideoAd.adDisplay.reportAdClosed()

    override fun onAdShowFailed(placementId: String, exception: VungleException) =
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(vungleShowFailure(exception))
}
