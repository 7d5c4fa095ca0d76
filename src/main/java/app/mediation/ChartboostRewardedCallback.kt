/*
 * Forwards Chartboost rewarded events to the wrapped cached ad: caching completes its fetch
 * future, while show, click, reward and dismiss go to its ad display.
 */
package app.mediation

import com.chartboost.sdk.callbacks.CacheError
import com.chartboost.sdk.callbacks.RewardedCallback
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Chartboost rewarded callback bound to a [CachedAd].
 */
class ChartboostRewardedCallback(val cachedAd: ChartboostRewardedCachedAd) : RewardedCallback {
    override fun onAdCached(location: String, error: CacheError?) {
        // A null error means the ad is cached, and the result wraps the ad itself; any error is
        // mapped by chartboostCacheFailure.
        cachedAd.fetchResult.set(if (error == null) DisplayableFetchResult(cachedAd) else chartboostCacheFailure(error))
    }

    override fun onAdShown(location: String) = cachedAd.adDisplay.reportImpression()

    override fun onAdClicked(location: String) = cachedAd.adDisplay.reportAdClicked()

    override fun onRewardEarned(location: String, reward: Int) {
        // The reward amount is ignored; only a true flag is set.
        cachedAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdDismissed(location: String) = cachedAd.adDisplay.reportAdClosed()
}
