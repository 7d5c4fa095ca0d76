package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen

/** Whether a programmatic network may bid while one of its ads is on screen. */
object FetchConstraintsWhileOnScreenChecker {
    @JvmStatic
    fun check(
        constraints: FetchConstraintsWhileOnScreen,
        tracker: OnScreenAdTracker?,
        instanceId: String,
        adType: Constants.AdType,
        networkName: String,
    ): Boolean {
        // Only a banner instance under the BANNER_INSTANCE constraint is blocked, and only while
        // the tracker says it is on screen. A null tracker never blocks.
        val blocked = constraints == FetchConstraintsWhileOnScreen.BANNER_INSTANCE &&
            adType == Constants.AdType.BANNER && tracker?.isInstanceOnScreen(adType, instanceId) == true
        // A blocked bid is only logged; the caller acts on the false return.
        if (blocked) Logger.debug("$networkName can't bid for $instanceId while its banner is on screen")
        return !blocked
    }
}

/** The events and load states an auction winner's failed load is reported with. */
internal object PmnFailureHandler {
    /**
     * TIMEOUT becomes PMN_LOAD_TIMEOUT; every other error type becomes PMN_LOAD_ERROR.
     */
    @JvmStatic
    fun getPmnEventBasedOnFailure(fetchFailure: FetchFailure): AnalyticsEvent =
        if (fetchFailure.errorType == RequestFailure.TIMEOUT) AnalyticsEvent.PMN_LOAD_TIMEOUT else AnalyticsEvent.PMN_LOAD_ERROR

    /**
     * A null failure, like any error type but TIMEOUT, gives LOAD_FAILURE; the result comes from
     * the failure alone.
     */
    @JvmStatic
    fun getPmnLoadStateWhenNoFill(
        fetchFailure: FetchFailure?,
        loadState: AuctionProcessor.PmnLoadStatus.LoadState,
    ): AuctionProcessor.PmnLoadStatus.LoadState =
        if (fetchFailure?.errorType == RequestFailure.TIMEOUT) AuctionProcessor.PmnLoadStatus.LoadState.LOAD_TIMEOUT
        else AuctionProcessor.PmnLoadStatus.LoadState.LOAD_FAILURE

    /** The event of an exchange ([exchange]) or programmatic load that failed with [failure]. */
    @JvmStatic
    fun getEventBasedOnFailure(failure: RequestFailure, exchange: Boolean): AnalyticsEvent = when {
        // Timeout is tested first, so an exchange timeout is FMP_LOAD_TIMEOUT and not
        // FMP_LOAD_ERROR.
        failure == RequestFailure.TIMEOUT -> if (exchange) AnalyticsEvent.FMP_LOAD_TIMEOUT else AnalyticsEvent.PMN_LOAD_TIMEOUT
        exchange -> AnalyticsEvent.FMP_LOAD_ERROR
        else -> AnalyticsEvent.PMN_LOAD_ERROR
    }
}

/** An auction winner's load, as the log tells it: its result, when it ended and who bid. */
class Bid(val networkResult: NetworkResult, val time: Long, val source: String?) {
    /**
     * Reads the network's name, fill and price from networkResult each time it is printed.
     */
    override fun toString(): String =
        "Bid{network=${networkResult.networkModel.name}, fill=${networkResult.fetchResult.isSuccess}, " +
            "price=${networkResult.pricingValue}, time=$time, source=$source}"
}
