/*
 * Runs a placement request as a no-argument function. For requests that are not from the test
 * suite, it first makes sure the auto-request controller has a backoff scheduler for this
 * placement, when shouldAutoRequest allows one. It then adds the mediation session id to the
 * request and asks the manager for the placement. The result is copied into the supplied future on
 * the manager's executor.
 */
package app.mediation

import app.mediation.RetryTask as BackoffScheduler
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.functions.Function0

class MediationRequestTask constructor(
        val request: MediationRequest,
        val manager: MediationManager,
        val adType: Constants.AdType,
        val placementId: Int,
        val future: SettableFuture<PlacementRequestResult>
) : Function0<Unit> {

    override fun invoke() {
        if (!request.isTestSuiteRequest) {
            val backoffIntervals = MediationManager.autoRequestBackoff(manager, adType)
            val backgroundSignal = MediationManager.contextReference(manager).backgroundSignal
            val executorService: ScheduledThreadPoolExecutor = MediationManager.executorService(manager)
            val autoRequestRunnable = AutoRequestRunnable(adType, placementId, request,
                    manager, backgroundSignal, executorService)
            val autoRequestController = MediationManager.autoRequestController(manager)
            // Registers (or resumes) the backed-off automatic re-request for this placement
            if (autoRequestController.shouldAutoRequest(placementId, adType)) {
                // An existing scheduler that was stopped is restarted with its backoff reset, so
                // retries begin again at the first interval. A running scheduler is left
                // untouched.
                var scheduler = autoRequestController.schedulers[placementId]
                if (scheduler != null) {
                    if (scheduler.isStopped) {
                        scheduler.isStopped = false
                        scheduler.backoff.reset()
                    }
                } else {
                    // A new scheduler reruns autoRequestRunnable, waiting the configured intervals
                    // in seconds between attempts, on the controller's executor.
                    scheduler = BackoffScheduler(autoRequestRunnable,
                            BackoffScheduler.Backoff(backoffIntervals, TimeUnit.SECONDS), autoRequestController.executor)
                }
                // This runs on both paths; for an existing scheduler it stores the same object
                // again.
                autoRequestController.schedulers[placementId] = scheduler
            }
        }
        // Test-suite requests skip scheduling entirely but are still sent from here.
        val transformedRequest = manager.withSessionId(request, MediationManager.mediationSessionId(manager))
        val placementsHandler: PlacementsHandler = MediationManager.placementsHandler(manager)
        FutureUtils.propagate(manager.requestPlacement(placementsHandler, placementId, adType, transformedRequest),
                future, MediationManager.executorService(manager))
    }
}
