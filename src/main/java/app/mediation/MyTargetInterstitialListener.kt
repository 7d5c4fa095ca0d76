package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd

/**
 * myTarget interstitial listener tied to one cached ad and its fetch-result future.
 */
class MyTargetInterstitialListener(
    private val interstitialAd: CachedInterstitialAd3,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener
