/*
 * Holds one Chartboost rewarded ad from fetch to display. ChartboostAdapter stores the SDK
 * Rewarded object in rewardedAd and passes this object to its listener. show plays the ad when it
 * is cached, otherwise sends NOT_READY on the AdDisplay, and returns that same AdDisplay either
 * way.
 */
package app.mediation

import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostRewardedCachedAd(
    location: String,
    metadataProvider: ChartboostInterceptor,
    adDisplay: AdDisplay,
) : RewardedDisplayable<Rewarded?, Any, Any> {

    override val fetchResult = SettableFuture.create<DisplayableFetchResult>()
    override val metadataProvider: MetadataProvider = metadataProvider
    override val adDisplay: AdDisplay = adDisplay
    val location: String = location

    var rewardedAd: Rewarded? = null

    override fun show(): AdDisplay {
        Logger.debug("ChartboostRewardedCachedAd - show() called")

        // The null check sits inside the block, so a missing ad leads to the NOT_READY branch and
        // not to an exception.
        rewardedAd.let {
            if (isAvailable() && it != null) {
                it.show()
            } else {
                Logger.error("ChartboostInterstitialCachedAd - Rewarded was not loaded")
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }

        return adDisplay
    }

    /**
     * True only when an SDK ad was assigned and reports itself cached; a null ad gives false.
     */
    override fun isAvailable(): Boolean = rewardedAd?.isCached() == true
}
