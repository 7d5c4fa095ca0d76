/*
 * Loads a bid-priced Amazon interstitial and shows it later. startLoad hands creation to the UI
 * executor and returns the fetch future at once. The load step needs a foreground activity: it
 * builds the interstitial with a subclass-supplied listener, starts fetchAd with the bid info and
 * keeps the object. show reads that kept object, so it has something to show only after a load has
 * stored one.
 */
package app.mediation

import android.app.Activity
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

abstract class AmazonInterstitialFetcher(
    price: Double,
    private val bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val uiExecutor: ExecutorService,
    private val contextRef: ContextReference,
    private val apsWrapper: ApsApiWrapper,
    val adDisplay: AdDisplay
) : AbstractBidFetcher(price, fetchFuture) {

    /**
     * Null until loadInterstitialAd finds an activity. It is written on the UI executor's thread
     * and read by isAvailable and show.
     */
    private var interstitial: DTBAdInterstitial? = null

    abstract fun getLogName(): String

    abstract fun createListener(): DTBAdInterstitialListener

    fun startLoad(): SettableFuture<DisplayableFetchResult> {
        Logger.debug("${getLogName()} - load() called")
        // The interstitial has to be created on the UI thread
        uiExecutor.execute(::loadInterstitialAd)
        return fetchFuture
    }

    /**
     * True as soon as the interstitial object exists, which is right after fetchAd is started, not
     * when the fetch completes.
     */
    override fun isAvailable(): Boolean = interstitial != null

    override fun show(): AdDisplay {
        Logger.debug("${getLogName()} - show() called")
        // Copied to a local so the lambda shows the same instance that was null-checked.
        val ad = interstitial
        if (ad != null) {
            uiExecutor.execute { ad.show() }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }

    private fun loadInterstitialAd() {
        val activity: Activity? = contextRef.getForegroundActivity()

        if (activity != null) {
            val newInterstitial = apsWrapper.createInterstitial(activity, createListener())
            newInterstitial.fetchAd(bidInfo)
            interstitial = newInterstitial
        } else {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "There's no foreground activity"
                    )
                )
            )
        }

    }
}
