/*
 * Plays a cached Vungle rewarded video. When adMarkup is set, both the availability check and
 * playback use it; otherwise they use the instance ID alone. Playback events come back through
 * VungleRewardedCallback.
 */
package app.mediation

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle

class VungleCachedRewardedVideoAd(
    val instanceId: String,
    val globalConfig: AdConfig,
    metadataProvider: VungleInterceptor,
    override val adDisplay: AdDisplay
) : CachedDisplayAd() {
    var adMarkup: String? = null

    override val metadataProvider: MetadataProvider = metadataProvider

    override fun isAvailable(): Boolean {
        // With markup, only the markup-based check runs. The ID-only check is used just when
        // adMarkup is null.
        return adMarkup?.let { Vungle.canPlayAd(instanceId, it) }
            ?: Vungle.canPlayAd(instanceId)
    }

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedRewardedVideoAd - show() called")

        if (!isAvailable()) {
            // Nothing is played, and NOT_READY is the only event sent.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            val callback = VungleRewardedCallback(this)
            // The same rule as isAvailable chooses the playAd overload, so the check and playback
            // stay consistent.
            adMarkup?.let {
                Vungle.playAd(instanceId, it, globalConfig, callback)
            } ?: run {
                Vungle.playAd(instanceId, globalConfig, callback)
            }
        }

        return adDisplay
    }
}
