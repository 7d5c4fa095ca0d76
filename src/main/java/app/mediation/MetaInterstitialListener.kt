/*
 * Passes a Meta interstitial's callbacks on to the mediation layer. A load success or failure
 * completes the fetch future, and show, impression, click and dismiss events go to the cached ad's
 * AdDisplay.
 */
package app.mediation

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * The future is completed from whichever load callback fires, with either the displayable ad or a
 * failure result.
 */
class MetaInterstitialListener(
    val interstitialAd: MetaCachedInterstitialAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener {
    override fun onLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onLoadFailed(ad: Ad, error: AdError) {
        fetchResult.set(metaLoadFailure(error))
    }

    override fun onShown(ad: Ad) = interstitialAd.adDisplay.reportImpression()

    override fun onImpression(ad: Ad) {
        // Only flags the impression as billable; the visible impression itself is reported from
        // onShown.
        interstitialAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onClicked(ad: Ad) = interstitialAd.adDisplay.reportAdClicked()

    override fun onDismissed(ad: Ad) = interstitialAd.adDisplay.reportAdClosed()
}
