/*
 * Loads a rewarded ad from programmatic markup as an InMobiInterstitial and shows it through a UI
 * executor. loadPmn builds the listener and the interstitial around a fetchResult future supplied
 * by the caller. When the context or the markup is missing, it completes that future with a
 * failure instead. isAvailable follows the interstitial's own readiness, and show either emits
 * NOT_READY or passes the showing to uiExecutor.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.inmobi.ads.InMobiInterstitial
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService

class InMobiCachedRewardedAd(
    private val placementId: Long,
    private val contextReference: ContextReference,
    cpraExtra: LinkedHashMap<String, String>,
    private val uiExecutor: ExecutorService,
    val adDisplay: AdDisplay
) : PmnCachedAd() {
    private val cpraExtra = cpraExtra

    private var interstitial: InMobiInterstitial? = null
    lateinit var adListener: InMobiRewardedListener

    private val logTag = "InMobiCachedRewardedAd ($placementId)"

    /**
     * Tells whether this instance is available and ready to [show].
     */
    override fun isAvailable(): Boolean = interstitial?.isReady ?: false

    /**
     * Show the ad.
     */
    override fun show(): AdDisplay {
        Logger.debug("$logTag - show() called")
        val adDisplay = adDisplay

        // Readiness is false while interstitial is null, so calling show before loadPmn or after a
        // failed loadPmn emits NOT_READY.
        if (!isAvailable()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // The show runs asynchronously on uiExecutor, so adDisplay is returned before the
            // interstitial is actually shown.
            uiExecutor.execute {
                showInterstitial()
            }
        }

        return adDisplay
    }

    fun loadPmn(
        pmnAd: PMNAd,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        Logger.debug("$logTag - loadPmn() called. PMN = $pmnAd")
        // Replaced on each loadPmn call, so the listener is tied to this call's fetchResult.
        adListener = InMobiRewardedListener(this, fetchResult)

        val context = contextReference.applicationContext

        if (context != null) {
            if (pmnAd.markup.isNullOrEmpty()) {
                Logger.debug("$logTag - markup is null.")
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "PMN markup is null"
                        )
                    )
                )
            } else {
                // The same listener is passed to the constructor and set again through
                // setListener.
                val interstitial = InMobiInterstitial(context, placementId, adListener).apply {
                    // On a duplicate key, the cpraExtra value replaces the base extras value.
                    setExtras(InMobiExtras.extras + cpraExtra) // extra info for PMN
                    setListener(adListener)
                }
                // The !! cannot throw here, because the markup was already checked for null or
                // empty.
                interstitial.load(pmnAd.markup!!.toByteArray())
                this.interstitial = interstitial
            }
        } else {
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No Context"
                    )
                )
            )
        }
    }

    /**
     * Reads the field again when running on the UI executor; if it is null, this only logs an
     * error and sends no display event.
     */
    private fun showInterstitial() {
        val interstitial = interstitial
        if (interstitial != null) {
            interstitial.show()
        } else {
            Logger.error("$logTag - Rewarded ad was not loaded")
        }
    }

}
