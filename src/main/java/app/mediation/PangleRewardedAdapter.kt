/*
 * Adapts Pangle rewarded ads to AdFetcher with ad type REWARDED. loadAd sends the instance id and
 * optional markup to the PangleRewardedLoader, with a PangleRewardedLoadListener bound to this
 * adapter. Availability depends only on fetchedAd being non-null. show needs both a fetched ad and
 * a foreground activity: it attaches an interaction listener and then queues PAGRewardedAd.show on
 * the UI executor. In all other cases it sends NOT_READY on adDisplay's event stream. It always
 * returns adDisplay so the caller can observe the result.
 */
package app.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ExecutorService

internal class PangleRewardedAdapter(
    instanceId: String,
    contextReference: ContextReference,
    uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    private val pangleRewarded: PangleRewardedLoader,
) : AdFetcher<PAGRewardedAd>(
    instanceId,
    contextReference,
    uiExecutorService,
    metadataProvider,
    Constants.AdType.REWARDED
), RewardedDisplayable<PAGRewardedAd, Any, Any> {
    val adapterName = "PangleRewardedAdapter"

    companion object {
        /**
         * Kept as a separate helper so the UI-executor task holds only the ad and activity it was
         * given.
         */
        internal fun showAd(ad: PAGRewardedAd, activity: Activity) {
            ad.show(activity)
        }
    }

    override fun loadAd(markup: String?) =
        pangleRewarded.load(instanceId, markup, PangleRewardedLoadListener(this))

    /**
     * Becomes true only once a load has stored an ad in fetchedAd.
     */
    override fun isAvailable() = fetchedAd != null

    override fun show(): AdDisplay {
        Logger.debug("$adapterName - show() called")
        if (isAvailable()) {
            val activity = contextReference.getForegroundActivity()
            if (activity != null) {
                // The let reads fetchedAd again; if it is null at this point, NOT_READY is sent
                // instead of showing.
                fetchedAd?.let { ad ->
                    ad.setAdInteractionListener(PangleAdInteractionListener(this))
                    // The interaction listener is set before the show is queued, so display events
                    // raised by the ad reach this adapter.
                    uiExecutorService.execute { showAd(ad, activity) }
                }
                    ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
