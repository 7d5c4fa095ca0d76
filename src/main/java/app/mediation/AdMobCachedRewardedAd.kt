/*
 * Holds one AdMob rewarded ad for an ad unit. load or loadPmn requests the ad with a callback that
 * completes the caller's fetch future, and show later displays it on the UI executor. Availability
 * depends only on rewardedAdInstance being set. Every show outcome, including the not-ready and
 * missing-activity errors, is reported through the shared adDisplay. show returns that adDisplay
 * so callers can follow the events.
 */
package app.mediation

import android.app.Activity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.ExecutorService

class AdMobCachedRewardedAd(
    private val networkInstanceId: String,
    val contextReference: ContextReference,
    private val uiExecutor: ExecutorService,
    private val rewardedAdActivityInterceptor: ActivityVerifier,
    private val adapter: GamNetworkAdapter,
    metadataProvider: AdMobInterceptor,
    val adDisplay: AdDisplay
) : CachedFullscreenAd<RewardedAd>() {
    /**
     * Exposes the AdMob interceptor under the generic MetadataProvider type that the base class
     * requires.
     */
    override val metadataProvider: MetadataProvider = metadataProvider
    /**
     * Null until a loaded ad is stored here; isAvailable and the showing runnable both read it.
     */
    var rewardedAdInstance: RewardedAd? = null

    /** The ad unit the ad is of. */
    val adUnitId: String
        get() = networkInstanceId

    /** Loads the ad unit's rewarded ad; the callback completes [fetchResult]. */
    fun load(adRequestBuilder: AdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
        RewardedAd.load(contextReference.applicationContext, adUnitId, adRequestBuilder.build(),
            AdMobRewardedLoadCallback(this, fetchResult))
    }

    /** Loads the rewarded ad of the bid's markup. */
    fun loadPmn(adRequestBuilder: AdRequest.Builder, pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        // Sets the bid markup on the caller's builder before load builds the request, so the same
        // builder object now carries that markup.
        adRequestBuilder.setAdString(pmnAd.markup)
        load(adRequestBuilder, fetchResult)
    }

    override fun isAvailable(): Boolean = rewardedAdInstance != null

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedRewardedAd - show() called")
        val display = adDisplay
        // There are three outcomes. If no ad is loaded, NOT_READY is sent. If an ad is loaded but
        // there is no foreground activity, an INTERNAL_ERROR is sent. Otherwise the show is posted
        // to the UI executor. In every case the same adDisplay is returned.
        return if (isAvailable()) {
            val foregroundActivity = contextReference.foregroundActivity

            if (foregroundActivity != null) {
                uiExecutor.execute(getShowingRunnable(foregroundActivity))
            } else {
                display.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
            display
        } else {
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            display
        }
    }

    private fun getShowingRunnable(activity: Activity) =
        Runnable {
            // Read again here because the runnable runs later on the UI executor and the field can
            // change in between; a null only logs an error and sends no display event.
            val rewardedAd = rewardedAdInstance
            if (rewardedAd != null) {
                if (adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)) {
                    // Registered before show, so the activity listener is in place before the ad
                    // starts showing.
                    contextReference.addActivityListener(rewardedAdActivityInterceptor)
                }
                // The same callback object serves both as the full-screen content callback and as
                // the reward listener passed to show.
                val callback = AdMobFullScreenCallback(this)
                rewardedAd.fullScreenContentCallback = callback
                rewardedAd.show(activity, callback)
            } else {
                Logger.error("AdMobCachedRewardedAd - Rewarded ad was not loaded")
            }
        }
}
