/*
 * Turns a Google Ad Manager interstitial load into a fetch result. Success stores the ad in the
 * cached wrapper and completes the future with that wrapper, and failure completes it through
 * googleLoadFailure.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GamInterstitialLoadCallback(cachedAd: GamCachedInterstitialAd,
                               fetchResult: SettableFuture<DisplayableFetchResult>) : AdManagerInterstitialAdLoadCallback() {
    val cachedAd: CachedAd<AdManagerInterstitialAd> = cachedAd
    val fetchResult = fetchResult
    private val interstitial = cachedAd

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        // The ad is stored before the future is set, so a consumer woken by the result finds it
        // present.
        interstitial.ad = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(googleLoadFailure(error))
    }
}
