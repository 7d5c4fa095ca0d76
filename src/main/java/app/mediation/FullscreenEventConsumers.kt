package app.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService

/**
 * Tells the host's interstitial listener (and the test suite's placement screen) what happens to its placements' ads:
 * available or not, shown (or the show failed), clicked, hidden.
 */
class InterstitialEventConsumer(
    adUnit: AutoRequestController,
    scheduler: ScheduledExecutorService,
    executor: MainThreadExecutor,
    timestampStore: FullscreenAdCloseTimestampTracker,
    sessionTracker: UserSessionTracker,
    private val listeners: EventListeners,
) : BaseLifecycleEventConsumer(Constants.AdType.INTERSTITIAL, adUnit, scheduler, executor, timestampStore, sessionTracker) {
    /** Tells the host's listener, and the test suite's placement screen as the host is told. */
    private fun tell(call: InterstitialListener.() -> Unit) {
        // The host is told first, then the test suite; each is skipped when its reference holds
        // nothing.
        listeners.interstitialListener.get()?.call()
        listeners.testSuiteInterstitialListener.get()?.call()
    }

    /**
     * The placement id goes to listeners as its decimal text, e.g. 1234 as "1234".
     */
    override fun setAdState(placementId: Int, shown: Boolean) =
        if (shown) tell { onAvailable("$placementId") } else tell { onUnavailable("$placementId") }

    override fun onImpression(placementId: Int, impressionData: ImpressionData) = tell { onShowFailure("$placementId", impressionData) }

    override fun onImpressionStored(placementId: Int, impressionData: ImpressionData) = tell { onShow("$placementId", impressionData) }

    override fun onClick(placementId: Int) = tell { onClick("$placementId") }

    override fun onClose(placementId: Int) = tell { onHide("$placementId") }

    /**
     * A failed load is told as unavailable, just as setAdState with false is.
     */
    override fun onFailed(placementId: Int) = tell { onUnavailable("$placementId") }
}

/** As [InterstitialEventConsumer], for the host's rewarded listener, which is also told the completion with the reward. */
class RewardedEventConsumer(
    adUnit: AutoRequestController,
    scheduler: ScheduledExecutorService,
    executor: MainThreadExecutor,
    timestampStore: FullscreenAdCloseTimestampTracker,
    sessionTracker: UserSessionTracker,
    private val listeners: EventListeners,
) : BaseLifecycleEventConsumer(Constants.AdType.REWARDED, adUnit, scheduler, executor, timestampStore, sessionTracker) {
    /** Tells the host's listener, and the test suite's placement screen as the host is told. */
    private fun tell(call: RewardedListener.() -> Unit) {
        listeners.rewardedListener.get()?.call()
        listeners.testSuiteRewardedListener.get()?.call()
    }

    override fun registerDisplayListeners(adDisplayEvent: AdEvents.AdDisplayEvent) {
        // The base listeners are registered first, and the completion is added on top of them.
        super.registerDisplayListeners(adDisplayEvent)
        // The display event must carry its display; a null one throws here. A null reward flag
        // counts as not rewarded, and the listener runs on executor.
        adDisplayEvent.adDisplay!!.rewardListener.addListener(
            { rewarded, _ -> tell { onCompletion("${adDisplayEvent.placementId}", rewarded == true) } }, executor
        )
    }

    override fun setAdState(placementId: Int, shown: Boolean) =
        if (shown) tell { onAvailable("$placementId") } else tell { onUnavailable("$placementId") }

    override fun onImpression(placementId: Int, impressionData: ImpressionData) = tell { onShowFailure("$placementId", impressionData) }

    override fun onImpressionStored(placementId: Int, impressionData: ImpressionData) = tell { onShow("$placementId", impressionData) }

    override fun onClick(placementId: Int) = tell { onClick("$placementId") }

    override fun onClose(placementId: Int) = tell { onHide("$placementId") }

    override fun onFailed(placementId: Int) = tell { onUnavailable("$placementId") }
}
