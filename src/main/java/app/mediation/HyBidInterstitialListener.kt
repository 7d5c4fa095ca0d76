package app.mediation

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

/**
 * HyBid interstitial listener; the ad is attached after construction because the ad is built with
 * this listener.
 */
class HyBidInterstitialListener(
    private val interstitialTPNAdapter: InterstitialTpnAdapter<HyBidInterstitialAd, Any, Any>,
    private val verveErrorHelper: VerveErrorMapper
) : HyBidInterstitialAd.Listener {
    private var interstitialAd: HyBidInterstitialAd? = null
    /**
     * Called once the ad exists, so it stays null until then.
     */
    fun setInterstitialAd(interstitialAd: HyBidInterstitialAd) {
        this.interstitialAd = interstitialAd
    }
}
