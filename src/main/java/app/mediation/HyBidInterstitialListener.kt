/*
 * Forwards HyBid interstitial events to the loader. A load success or failure completes its fetch
 * future, and impressions, clicks and dismissals are reported on its adDisplay.
 */
package app.mediation

import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

class HyBidInterstitialListener(
    private val interstitialTPNAdapter: InterstitialAdLoader,
    private val verveErrorHelper: VerveErrorMapper
) : HyBidInterstitialAd.Listener {
    private var interstitialAd: HyBidInterstitialAd? = null
    fun setInterstitialAd(interstitialAd: HyBidInterstitialAd) {
        this.interstitialAd = interstitialAd
    }

    override fun onInterstitialLoaded() {
        // On success, the result wraps the loader itself as the displayable ad.
        interstitialTPNAdapter.fetchFuture.set(DisplayableFetchResult(interstitialTPNAdapter))
    }

    override fun onInterstitialLoadFailed(error: Throwable?) {
        // Mapping the error, including a null one, is left to VerveErrorMapper.toFetchResult.
        interstitialTPNAdapter.fetchFuture.set(verveErrorHelper.toFetchResult(error))
    }

    override fun onInterstitialImpression() = interstitialTPNAdapter.adDisplay.reportImpression()

    override fun onInterstitialClick() = interstitialTPNAdapter.adDisplay.reportAdClicked()

    override fun onInterstitialDismissed() = interstitialTPNAdapter.adDisplay.reportAdClosed()
}
