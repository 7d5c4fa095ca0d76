package app.mediation

import android.content.Context
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceDisplayListener
import com.fyber.marketplace.fairbid.bridge.MarketplaceLoadListener
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedAd

/** Completes a rewarded ad's fetch as the exchange's load ends: with the ad, or a no fill. */
internal class MarketplaceLoadCallback(
    private val cachedAd: MarketplaceCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : MarketplaceLoadListener<MarketplaceRewardedAd> {
    override fun onLoad(ad: MarketplaceRewardedAd) {
        // The ad is stored on the cached ad before the future completes, so whoever takes the
        // fetch result finds it set.
        cachedAd.marketplaceAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onLoadFailed(message: String) {
        // Every load failure counts as a no fill, whatever caused it; the exchange's message is
        // kept as the failure's text.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
    }
}

/** Hands a shown rewarded ad's events to its display: shown, clicked, rewarded, closed. */
internal class MarketplaceShowCallback(private val cachedAd: MarketplaceCachedRewardedAd) : MarketplaceDisplayListener {
    /**
     * Showing both sends the display event and sets the displayed future, through reportShown.
     */
    override fun onShow() = cachedAd.adDisplay.reportShown()

    override fun onClick() = cachedAd.adDisplay.clickEventStream.sendEvent(true)

    override fun onReward() {
        cachedAd.adDisplay.rewardListener.set(true)
    }

    override fun onClose() {
        cachedAd.adDisplay.closeListener.set(true)
    }
}

/** The view a banner's own view is put in. */
class BannerContainerView(context: Context) : FrameLayout(context)

/** A shown ad's display event and its displayed future. */
internal fun AdDisplay.reportShown() {
    /**
     * The display event goes out first; the displayed future is set after it.
     */
    displayEventStream.sendEvent(DisplayResult.SUCCESS)
    adDisplayedListener.set(true)
}
