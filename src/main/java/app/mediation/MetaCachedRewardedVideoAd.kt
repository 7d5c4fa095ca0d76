/*
 * Wraps a Meta rewarded video ad as a cached ad: availability follows the ad's loaded flag, and
 * show either plays the ad or sends NOT_READY on the display's event stream.
 */
package app.mediation

import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd

class MetaCachedRewardedVideoAd(
    val rewardedVideoAd: RewardedVideoAd,
    val adDisplay: AdDisplay
) : CachedAd {
    override fun isAvailable(): Boolean =
        rewardedVideoAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedRewardedVideoAd - show() called")
        // The loaded flag is checked again at show time; in both cases the same AdDisplay is
        // returned, so callers listen for the outcome on it.
        if (!rewardedVideoAd.isAdLoaded) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            rewardedVideoAd.show()
        }
        return adDisplay
    }
}
