/*
 * Reuses the Amazon interstitial fetch path for rewarded video. Every constructor argument is
 * passed unchanged to AmazonInterstitialFetcher, and only the log name and the listener factory
 * are overridden.
 */
package app.mediation

import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Amazon mediation adapter facilitating communication with Amazon, for Rewarded Video Ads fetch.
 */
class AmazonRewardedAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    adDisplay: AdDisplay
) : AmazonInterstitialFetcher(
    price, bidInfo, fetchFuture, uiThreadExecutorService,
    contextReference, apsApiWrapper, adDisplay
) {

    public override fun getLogName(): String {
        return "AmazonRewardedAdapter"
    }

    /**
     * Supplies the rewarded listener in place of the base class's listener. It passes this adapter
     * in, so the listener holds a reference to this instance.
     */
    override fun createListener(): DTBAdInterstitialListener {
        return AmazonRewardedListener(this)
    }
}
