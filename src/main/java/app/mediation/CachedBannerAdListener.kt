package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Event listener for a cached AdMob banner ad.
 *
 * @param cachedBannerAd The cached banner ad
 * @param fetchResult The Future to be used when fetching the ad
 */
internal class CachedBannerAdListener(
    val cachedBannerAd: AdMobBannerLoader,
    val fetchResult: SettableFuture<DisplayableFetchResult>
): AdListener() {
    override fun onAdLoaded() {
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(googleLoadFailure(error))
    }

    override fun onAdClicked() = cachedBannerAd.adDisplay.reportAdClicked()

    override fun onAdImpression() {
        cachedBannerAd.adDisplay.adDisplayedListener.set(true)
    }
}
