/*
 * Holds an InMobi interstitial that is loaded from programmatic markup and shown later. loadPmn
 * creates the listener around the fetch future, builds and loads the InMobiInterstitial from the
 * markup bytes, and stores it in interstitial. If there is no context or the markup is empty, it
 * completes the future with a failure right away. show() then checks readiness through
 * isAvailable: it reports NOT_READY on adDisplay, or it posts the actual show call to uiExecutor.
 * loadPmn has to run first, because until it does interstitial stays null and isAvailable stays
 * false.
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

class CachedInMobiInterstitial(
    private val placementId: Long,
    private val contextReference: ContextReference,
    private val cpraExtra: LinkedHashMap<String, String>,
    private val uiExecutor: ExecutorService,
    val adDisplay: AdDisplay,
) : PmnCachedAd() {
    private lateinit var adListener: CachedInMobiInterstitialListener
    private val TAG = "InMobiCachedInterstitialAd ($placementId)"
    private var interstitial: InMobiInterstitial? = null

    /**
     * Returns false both before loadPmn has created an interstitial and while the created one is
     * not yet ready.
     */
    override fun isAvailable() =
        interstitial?.isReady ?: false

    fun loadPmn(
        pmnAd: PMNAd,
        fetchResult: SettableFuture<DisplayableFetchResult>,
    ) {
        Logger.debug("$TAG - loadPmn() called. PMN = $pmnAd")
        adListener = CachedInMobiInterstitialListener(this, fetchResult)
        val context = contextReference.applicationContext
        // failure stays null only on the path that starts a load; both error branches produce a
        // FetchFailure.
        val failure = if (context != null) {
            if (pmnAd.markup.isNullOrEmpty()) {
                Logger.debug("$TAG - markup is null.")

                FetchFailure(
                    RequestFailure.INTERNAL,
                    "PMN markup is null"
                )

            } else {
                InMobiInterstitial(context, placementId, adListener).apply {
                    // With Map plus, entries from cpraExtra replace baseExtras entries that have
                    // the same key.
                    setExtras(InMobiExtras.baseExtras + cpraExtra)
                    setListener(adListener)
                    load(pmnAd.markup.toByteArray())
                    // On this path fetchResult is not completed here; the future was handed to
                    // adListener above.
                    interstitial = this
                }
                null
            }
        } else {
            FetchFailure(
                RequestFailure.CONFIGURATION_ERROR,
                "No Context"
            )
        }
        // This method sets the future only for failures.
        if (failure != null) {
            fetchResult.set(DisplayableFetchResult(failure))
        }
    }

    override fun show(): AdDisplay {
        Logger.debug("$TAG - show() called")
        if (!isAvailable()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // Showing is asynchronous, so adDisplay is returned before the interstitial is
            // actually shown.
            uiExecutor.execute {
                showInterstitial()
            }
        }
        return adDisplay
    }

    private fun showInterstitial() {
        interstitial?.show() ?: Logger.error("InMobiCachedInterstitialAd - Interstitial ad was not loaded")
    }
}
