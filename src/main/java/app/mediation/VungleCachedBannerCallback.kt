/*
 * Passes Vungle playback callbacks for a cached banner on to its AdDisplay. Shown, click, close
 * and show failure are reported, and the reward callback does nothing.
 */
package app.mediation

import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

class VungleCachedBannerCallback(val cachedBannerAd: CachedDisplayAd) : PlayAdCallback {
    override fun onAdShown(placementId: String) {
        // Only sets the displayed flag; no impression is reported from this callback.
        cachedBannerAd.adDisplay.adDisplayedListener.set(true)
    }

    override fun onAdClicked(placementId: String) = cachedBannerAd.adDisplay.reportAdClicked()

    override fun onAdRewarded(placementId: String) {}

    override fun onAdClosed(placementId: String) = cachedBannerAd.adDisplay.reportAdClosed()

    override fun onAdShowFailed(placementId: String, exception: VungleException) =
        cachedBannerAd.adDisplay.displayEventStream.sendEvent(vungleShowFailure(exception))
}
