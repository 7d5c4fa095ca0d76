package app.mediation

import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

class CachedRewardedVideoAd(
    private val rewardedVideoAd: RewardedVideoAd,
    private val adDisplay: AdDisplay
) : BaseRewardedAd() {
    /**
     * Read from the Meta ad on every access, so it follows its current load state.
     */
    override val isAvailable: Boolean
        get() = rewardedVideoAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedRewardedVideoAd - show() called")
        // An unloaded ad sends NOT_READY instead of showing. The same AdDisplay is returned in
        // both cases.
        if (!rewardedVideoAd.isAdLoaded) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            rewardedVideoAd.show()
        }
        return adDisplay
    }
}
