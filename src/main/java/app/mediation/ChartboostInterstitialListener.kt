/*
 * Maps Chartboost interstitial callbacks onto the cached ad. Caching completes its fetch future,
 * and the shown, clicked and dismissed callbacks become impression, click and close reports.
 */
package app.mediation

import com.chartboost.sdk.callbacks.CacheError
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class ChartboostInterstitialListener(
    private val cachedAd: ChartboostInterstitialCachedAd
) : InterstitialCallback {
    override fun onAdCached(location: String, error: CacheError?) {
        // A null error means success; any error becomes the failure result built by
        // chartboostCacheFailure.
        cachedAd.fetchFuture.set(if (error == null) DisplayableFetchResult(cachedAd) else chartboostCacheFailure(error))
    }

    override fun onAdShown(location: String) = cachedAd.adDisplay.reportImpression()

    override fun onAdClicked(location: String) = cachedAd.adDisplay.reportAdClicked()

    override fun onAdDismissed(location: String) = cachedAd.adDisplay.reportAdClosed()
}
