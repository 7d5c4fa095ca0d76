/*
 * Specializes AmazonInterstitialFetcher by passing every constructor value to it unchanged and
 * adding only the callback listener and the log name.
 */
package app.mediation

import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

class AmazonInterstitialAdapter(
    bidPrice: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    adDisplay: AdDisplay
): AmazonInterstitialFetcher(
    bidPrice,
    bidInfo,
    fetchFuture,
    uiThreadExecutorService,
    contextReference,
    apsApiWrapper,
    adDisplay,
) {
    /**
     * Makes a new listener on each call and binds it to this adapter, so the ad callbacks reach
     * this instance.
     */
    override fun createListener(): DTBAdInterstitialListener =
        AmazonInterstitialAdapterListener(this)

    /**
     * Logs appear under the Amazon interstitial name.
     */
    override fun getLogName(): String = "AmazonInterstitialAdapter"
}
