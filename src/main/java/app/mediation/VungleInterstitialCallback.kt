/*
 * Reports a Vungle interstitial's playback events on the cached ad's display: being shown counts
 * as the impression, clicks and closes are reported, and a show failure is sent as a display
 * event.
 */
package app.mediation

import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleInterstitialCallback(private val interstitialAd: VungleCachedInterstitialAd):
    PlayAdCallback {
    override fun onAdShown(placementId: String) = interstitialAd.adDisplay.reportImpression()

    override fun onAdClicked(placementId: String) = interstitialAd.adDisplay.reportAdClicked()

    /**
     * Reward events are ignored for this interstitial callback.
     */
    override fun onAdRewarded(placementId: String) {}

    override fun onAdClosed(placementId: String) = interstitialAd.adDisplay.reportAdClosed()

    override fun onAdShowFailed(placementId: String, exception: VungleException) =
        interstitialAd.adDisplay.displayEventStream.sendEvent(vungleShowFailure(exception))
}
