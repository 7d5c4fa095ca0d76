package app.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Decides which placements auto-request and reschedules their retry tasks, pausing and resuming
 * them with the pause signal it listens to.
 */
class AutoRequestController(
    val globalAutoRequestEnabled: AtomicBoolean,
    scheduledExecutorService: ScheduledThreadPoolExecutor
) : PauseSignal.Listener {

    /**
     * Until this is set, isPlacementEnabled falls back to the per-placement and global flags.
     */
    var placementsHandler: PlacementsHandler? = null

    val scheduledExecutor: ScheduledExecutorService = scheduledExecutorService

    /**
     * Both maps are keyed by placement id and may be read from the executor's threads as well as
     * the caller's.
     */
    val retryEnabledByPlacement = ConcurrentHashMap<Int, Boolean>()
    val retryTasksByPlacement = ConcurrentHashMap<Int, RetryTask>()

    /**
     * Retries only when the placement is enabled and already has a task in retryTasksByPlacement;
     * otherwise nothing is scheduled.
     */
    fun retryPlacement(placementId: Int, adType: AdType) {
        if (isPlacementEnabled(placementId, adType)) {
            val task = retryTasksByPlacement[placementId]
            if (task != null) {
                // A pause set this flag, so the first retry after it starts the backoff again from
                // its first interval.
                if (task.resetInterval) {
                    task.resetInterval = false
                    task.backoff.reset()
                }
                // Don't retry now if a scheduled retry is due within 50 ms and is still pending
                if (
                    !(!task.resetInterval
                        && task.scheduledFuture?.getDelay(TimeUnit.MILLISECONDS)?.let { it > 50 } != true
                        && task.scheduledFuture?.isDone == false)
                ) {
                    Logger.debug("AutoRequestController - Retrying request for $adType - $placementId...")
                    task.retry()
                }
            }
        } else {
            Logger.debug("AutoRequestController - The placement $adType - $placementId is disabled for requesting")
        }
    }

    // Called when the pause signal resumes: restarts the retries of every placement
    override fun onResume(pauseSignal: PauseSignal) {
        // Every task is retried here, whether or not isPlacementEnabled allows its placement.
        retryTasksByPlacement.forEach {
            Logger.debug("AutoRequestController - Resuming retry mechanism for placement ${it.key}")
            // The backoff is reset right here, so the flag set by the pause is cleared.
            it.value.resetInterval = false
            it.value.backoff.reset()
            it.value.retry()
        }
    }

    // Called when the pause signal pauses: cancels the scheduled retries
    override fun onPause(pauseSignal: PauseSignal) {
        retryTasksByPlacement.forEach {
            Logger.debug("AutoRequestController - Resetting retry interval for placement ${it.key}")
            it.value.resetInterval = true
            // Passing false lets a retry that is already running finish; only pending runs are
            // cancelled.
            it.value.scheduledFuture?.cancel(false)
        }
    }

    /** Whether auto-requesting is on for the placement, as [isPlacementEnabled] decides. */
    operator fun get(adType: AdType, placementId: Int): ConsentState = ConsentState.of(isPlacementEnabled(placementId, adType))

    /**
     * A null at any step, including an UNDEFINED consentGiven, falls through. With no
     * placementsHandler, a placement missing from retryEnabledByPlacement takes the global flag.
     */
    fun isPlacementEnabled(placementId: Int, adType: AdType): Boolean {
        // Banners are always enabled. For other types, the setting of the placement's default ad
        // unit wins, then the per-placement flag, then the global flag.
        if (adType == AdType.BANNER) return true
        return placementsHandler?.getPlacementForId(placementId)
            ?.defaultAdUnit
            ?.autoRequestingState
            ?.consentGiven
            ?: retryEnabledByPlacement.getOrElse(placementId) { globalAutoRequestEnabled.get() }
    }
}
