package app.mediation

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * A placement's automatic request: a new request of the placement (with the first request's banner options), run as
 * the host's requests are; none while the app is in the background.
 */
class AutoRequestRunnable(
    private val adType: Constants.AdType,
    private val placementId: Int,
    private val request: MediationRequest,
    private val manager: MediationManager,
    private val backgroundSignal: PauseSignal,
    private val executor: ScheduledThreadPoolExecutor,
) : RetryableTask {
    /**
     * One pass per call; nothing here reschedules it.
     */
    override fun run() {
        // The paused signal skips this run entirely; the request is not queued for later.
        if (backgroundSignal.isPaused.get()) {
            Logger.debug("AutoRequestRunnable - $adType $placementId: the app is in the background, no request")
            return
        }
        // A fresh request is built for each run, so state from the earlier request's run is not
        // carried over. Only the banner options are copied.
        val next = MediationRequest(adType, placementId).apply {
            isAutoRequest = true
            internalBannerOptions = request.internalBannerOptions
        }
        Logger.debug("AutoRequestRunnable - requesting $adType $placementId again")
        // The request runs on the executor, not on this run's thread; its future is made here and
        // not kept.
        executor.execute { MediationRequestTask(next, manager, adType, placementId, SettableFuture.create()).invoke() }
    }
}
