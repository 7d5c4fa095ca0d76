/*
 * Relays one AppLovin banner's callbacks into its AppLovinCachedBannerAd. Load results complete
 * the cached ad's fetchResult future, while clicks, displays and load failures go to its event
 * streams.
 */
package app.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinCachedAdListener(
    private val cachedAd: AppLovinCachedBannerAd
) : AppLovinAdLoadListener,
    AppLovinAdClickListener,
    AppLovinAdDisplayListener {

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.eventStreams.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.eventStreams.adDisplayedListener.set(true)
    }

    /**
     * Hiding produces no event.
     */
    override fun adHidden(appLovinAd: AppLovinAd) { }

    override fun adReceived(appLovinAd: AppLovinAd) {
        cachedAd.fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // A load failure is reported twice. It becomes a failed fetch result with the mapped
        // request failure, and also a REQUEST_ERROR display event whose message is that failure's
        // text.
        cachedAd.fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestErrors.toRequestFailure(errorCode),
                    "Banner failed to load"
                )
            )
        )

        val failure = RequestErrors.toRequestFailure(errorCode)
        cachedAd.eventStreams.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR,
                    failure.toString(),
                    failure
                )
            )
        )
    }

}
