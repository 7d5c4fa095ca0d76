/*
 * Translates myTarget interstitial events into mediation results: a load or a no-fill settles the
 * fetch future, and display, click and dismiss are reported on the cached ad's display.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.InterstitialAd

internal class MyTargetInterstitialListener(
    private val interstitialAd: MyTargetCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAd.InterstitialAdListener {
    override fun onLoaded(ad: InterstitialAd) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onNoFill(ad: InterstitialAd) {
        // No fill becomes a NO_FILL fetch failure with a fixed message, and the future still
        // completes normally.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "No fill from myTarget")))
    }

    /**
     * The displayed event is what counts as the impression.
     */
    override fun onDisplayed(ad: InterstitialAd) = interstitialAd.adDisplay.reportImpression()

    override fun onClicked(ad: InterstitialAd) = interstitialAd.adDisplay.reportAdClicked()

    override fun onDismissed(ad: InterstitialAd) = interstitialAd.adDisplay.reportAdClosed()
}
