/*
 * Relays HyBid banner callbacks to a TPNAdapter. Load success or failure resolves the adapter's
 * fetch future, with errors turned into a fetch result by the Verve error mapper. Clicks and
 * impressions are reported through the adapter's ad display.
 */
package app.mediation

import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView

internal class HyBidBannerListener(private val bannerTPNAdapter: TPNAdapter<HyBidAdView, Any>, private val verveErrorHelper: VerveErrorMapper) : PNAdView.Listener {

    private var adView: HyBidAdView? = null

    fun setAdView(adView: HyBidAdView) {
        this.adView = adView
    }

    override fun onAdLoaded() {
        // A successful load wraps the adapter itself as the displayable result.
        bannerTPNAdapter.fetchFuture.set(DisplayableFetchResult(bannerTPNAdapter))
    }

    override fun onAdLoadFailed(error: Throwable?) {
        // The possibly null error goes straight to the mapper, which builds the failed fetch
        // result.
        bannerTPNAdapter.fetchFuture.set(verveErrorHelper.toFetchResult(error))
    }

    override fun onAdClick() = bannerTPNAdapter.adDisplay.reportAdClicked()

    /**
     * The impression, not the load, marks the banner as displayed.
     */
    override fun onAdImpression() {
        bannerTPNAdapter.adDisplay.adDisplayedListener.set(true)
    }
}
