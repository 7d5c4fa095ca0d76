/*
 * Bridges Amazon interstitial callbacks to the adapter. A load success or failure completes the
 * adapter's fetchFuture. Impression, click, close and, for rewarded adapters, video completion are
 * passed to its adDisplay.
 */
package app.mediation

import android.view.View
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

abstract class AbstractAmazonInterstitialListener<AdAdapter : AmazonInterstitialFetcher>(
    val adAdapter: AdAdapter
) : DTBAdInterstitialListener {
    override fun onAdLoaded(view: View?) {
        // The displayable result wraps the adapter itself, so whoever waits on the fetch gets back
        // the adapter to show.
        adAdapter.fetchFuture.set(DisplayableFetchResult(adAdapter))
    }

    override fun onAdFailed(view: View?) {
        adAdapter.fetchFuture.set(apsLoadFailure())
    }

    override fun onAdOpen(view: View?) {
    }

    override fun onImpressionFired(view: View?) = adAdapter.adDisplay.reportImpression()

    override fun onAdClicked(view: View?) = adAdapter.adDisplay.reportAdClicked()

    /** A completed video earns its reward when the ad is a rewarded one. */
    override fun onVideoCompleted(view: View?) {
        if (adAdapter is AmazonRewardedAdapter) {
            adAdapter.adDisplay.rewardListener.set(true)
        }
    }

    override fun onAdClosed(view: View?) = adAdapter.adDisplay.reportAdClosed()
}
