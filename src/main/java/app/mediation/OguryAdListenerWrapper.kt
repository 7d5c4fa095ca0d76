/*
 * Adapts Ogury ad callbacks for one cached ad to the SDK's fetch future and display events. The
 * first load outcome, either onAdLoaded or onAdError, wins the callbackFired flag and completes
 * fetchResult. Any later error is sent to the ad's display event stream instead. Display, click
 * and close callbacks go straight to the cached ad's adDisplay.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import com.ogury.ed.OguryError
import java.util.concurrent.atomic.AtomicBoolean

internal open class OguryAdListenerWrapper<Ad: OguryBaseCachedAd>(
    open val fetchResult: SettableFuture<DisplayableFetchResult>,
    open val oguryCachedAd: Ad
) : OguryAdListener {
    /**
     * Flipped once by whichever load outcome arrives first, so fetchResult is set at most once
     * here.
     */
    open val callbackFired = AtomicBoolean(false)

    override fun onAdLoaded() {
        if (callbackFired.compareAndSet(false, true)) {
            fetchResult.set(DisplayableFetchResult(oguryCachedAd))
        }
    }

    /** Before the load's outcome, the fetch fails; after it, the show does. */
    override fun onAdError(error: OguryError) {
        if (callbackFired.compareAndSet(false, true)) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message ?: "No fill")))
        } else {
            // An error after loading is reported as an INTERNAL_ERROR display result with
            // RequestFailure.UNKNOWN.
            oguryCachedAd.adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.message, RequestFailure.UNKNOWN))
            )
        }
    }

    override fun onAdDisplayed() = oguryCachedAd.adDisplay.reportImpression()

    override fun onAdClicked() = oguryCachedAd.adDisplay.reportAdClicked()

    override fun onAdClosed() = oguryCachedAd.adDisplay.reportAdClosed()
}
