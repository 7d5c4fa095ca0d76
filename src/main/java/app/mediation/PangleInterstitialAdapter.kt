/*
 * Adapts a Pangle interstitial to the mediation interfaces. loadAd hands the instance id and
 * markup to the loader along with a load listener bound to this adapter. show reports NOT_READY
 * through adDisplay when there is no ad or no foreground activity. Otherwise it attaches an
 * interaction listener and posts the show call to the UI executor. The same adDisplay is always
 * returned at once, so results arrive later as events.
 */
package app.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService

internal class PangleInterstitialAdapter(
    instanceId: String,
    contextReference: ContextReference,
    uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    val pangleInterstitial: PangleInterstitialLoader
) : AdFetcher<PAGInterstitialAd>(
    instanceId,
    contextReference,
    uiExecutorService,
    metadataProvider,
    Constants.AdType.INTERSTITIAL
), InterstitialTpnAdapter<PAGInterstitialAd, Any, Any> {
    val logTag: String = "PangleInterstitialAdapter"

    /**
     * Availability depends only on whether an ad is held.
     */
    override fun isAvailable() = ad != null

    override fun show(): AdDisplay {
        if (isAvailable()) {
            contextReference.foregroundActivity?.let { activity ->
                ad?.let { pagInterstitialAd ->
                    pagInterstitialAd.setAdInteractionListener(PangleInterstitialListener(this))
                    // The listener is attached before the post so that events raised during show
                    // reach it. show() returns before the ad appears.
                    uiExecutorService.execute { showAd(pagInterstitialAd, activity) }
                } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }

    override fun loadAd(markup: String?) =
        pangleInterstitial.load(instanceId, markup, PangleInterstitialLoadListener(this))

    private companion object {
        private fun showAd(pagInterstitialAd: PAGInterstitialAd, activity: Activity) {
            pagInterstitialAd.show(activity)
        }
    }
}
