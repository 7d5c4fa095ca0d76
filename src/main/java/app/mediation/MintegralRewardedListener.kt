/*
 * Adapts Mintegral rewarded-video callbacks. Load success or failure completes the fetch future,
 * and the display events go to the rewarded ad's AdDisplay.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedListener(
    val rewardedAd: MintegralRewardedAd,
    val fetchResult : SettableFuture<DisplayableFetchResult>
) : RewardVideoListener {
    override fun onLoaded() {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onLoadFailed(message: String) {
        fetchResult.set(mintegralLoadFailure(message))
    }

    override fun onShown() = rewardedAd.adDisplay.reportImpression()

    override fun onClicked() = rewardedAd.adDisplay.reportAdClicked()

    override fun onRewarded() {
        // The reward is signalled through the reward listener, set to true.
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onClosed() = rewardedAd.adDisplay.reportAdClosed()
}
