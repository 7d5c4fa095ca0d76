package app.mediation

import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView

internal class HyBidBannerListener(private val bannerTPNAdapter: TPNAdapter<HyBidAdView, Any>, private val verveErrorHelper: VerveErrorMapper) : PNAdView.Listener {

    /**
     * Stays null until setAdView is called.
     */
    private var adView: HyBidAdView? = null

    fun setAdView(adView: HyBidAdView) {
        this.adView = adView
    }

}
