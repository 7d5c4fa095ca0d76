package app.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService

/**
 * Tells the host's interstitial listener what happens to its placements' ads: available or not, shown (or the show
 * failed), clicked, hidden.
 */
class InterstitialEventConsumer(
    adUnit: AdUnitConfig,
    scheduler: ScheduledExecutorService,
    executor: MainThreadExecutor,
    timestampStore: FullscreenAdCloseTimestampTracker,
    sessionTracker: UserSessionTracker,
    private val listeners: EventListeners,
) : BaseLifecycleEventConsumer(Constants.AdType.INTERSTITIAL, adUnit, scheduler, executor, timestampStore, sessionTracker) {
    private val listener get() = listeners.interstitialListener.get()

    override fun setAdState(placementId: Int, shown: Boolean) =
        if (shown) listener?.onAvailable("$placementId") ?: Unit else listener?.onUnavailable("$placementId") ?: Unit

    override fun onImpression(placementId: Int, impressionData: ImpressionData) = listener?.onShowFailure("$placementId", impressionData) ?: Unit

    override fun onImpressionStored(placementId: Int, impressionData: ImpressionData) = listener?.onShow("$placementId", impressionData) ?: Unit

    override fun onClick(placementId: Int) = listener?.onClick("$placementId") ?: Unit

    override fun onClose(placementId: Int) = listener?.onHide("$placementId") ?: Unit

    override fun onFailed(placementId: Int) = listener?.onUnavailable("$placementId") ?: Unit
}

/** As [InterstitialEventConsumer], for the host's rewarded listener, which is also told the completion with the reward. */
class RewardedEventConsumer(
    adUnit: AdUnitConfig,
    scheduler: ScheduledExecutorService,
    executor: MainThreadExecutor,
    timestampStore: FullscreenAdCloseTimestampTracker,
    sessionTracker: UserSessionTracker,
    private val listeners: EventListeners,
) : BaseLifecycleEventConsumer(Constants.AdType.REWARDED, adUnit, scheduler, executor, timestampStore, sessionTracker) {
    private val listener get() = listeners.rewardedListener.get()

    override fun registerDisplayListeners(adDisplayEvent: AdEvents.AdDisplayEvent) {
        super.registerDisplayListeners(adDisplayEvent)
        adDisplayEvent.adDisplay.rewardListener.addListener(
            { rewarded, _ -> listener?.onCompletion("${adDisplayEvent.placementId}", rewarded == true) }, executor
        )
    }

    override fun setAdState(placementId: Int, shown: Boolean) =
        if (shown) listener?.onAvailable("$placementId") ?: Unit else listener?.onUnavailable("$placementId") ?: Unit

    override fun onImpression(placementId: Int, impressionData: ImpressionData) = listener?.onShowFailure("$placementId", impressionData) ?: Unit

    override fun onImpressionStored(placementId: Int, impressionData: ImpressionData) = listener?.onShow("$placementId", impressionData) ?: Unit

    override fun onClick(placementId: Int) = listener?.onClick("$placementId") ?: Unit

    override fun onClose(placementId: Int) = listener?.onHide("$placementId") ?: Unit

    override fun onFailed(placementId: Int) = listener?.onUnavailable("$placementId") ?: Unit
}
