package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.Executor

/**
 * Receives ad events of every ad type but acts only on banners, turning them into callbacks on
 * both the primary and the secondary banner listener. Every listener callback is posted on
 * uiExecutor.
 */
class BannerEventForwarder(
    val autoRequestController: AutoRequestController,
    uiExecutorService: MainThreadExecutor,
    val listenerHandler: BannerListeners
) : EventStream.EventListener<AdEvent> {

    /**
     * Holds the main-thread executor as a plain Executor so it can be passed to the listener
     * registrations and to the execute calls in onEvent.
     */
    val uiExecutor: Executor = uiExecutorService

    /**
     * Attaches up to three listeners to the ad display. If adDisplay is null, nothing is attached
     * and no callback ever fires for this event. Each listener first checks request.isCancelled,
     * so a request cancelled before the callback runs gets no callback.
     */
    fun displayBanner(displayEvent: AdDisplayEvent) {
        displayEvent.adDisplay?.let { adDisplay ->
            val request = displayEvent.mediationRequest
            val placementId = displayEvent.placementId
            val isRefresh = request.isRefresh

            // Refreshes skip the display-result listener, so a refreshed banner reports neither
            // onLoad nor load errors, only show, failure-free display and click.
            if (!isRefresh) {
                adDisplay.displayEventStream.addListener({ result ->
                    if (!request.isCancelled) {
                        if (result.isSuccess) {
                            // onLoad needs a wrapper whose view is available. A success without a
                            // view counts as an error, unless the banner was destroyed, in which
                            // case nothing is reported.
                            if (result.isSuccess && result.bannerWrapper != null && result.bannerWrapper.isViewAvailable) {
                                listenerHandler.listenerRef.get()?.onLoad(placementId.toString())
                                listenerHandler.secondaryListenerRef.get()
                                    ?.onLoad(placementId.toString())
                            } else if (!result.wasBannerDestroyed) {

                                // "[unknown]" is used when the request has no network model, so
                                // the message can still be built.
                                val networkName = request.networkModel?.name ?: "[unknown]"
                                val errorMessage =
                                    "Something unexpected happened - received  AdShowLifecycleEvent: $displayEvent but there's no Banner View from $networkName to be" +
                                            " attached on screen"

                                val error = BannerError(errorMessage, RequestFailure.UNKNOWN)

                                // A retry is requested before the listeners are told of the error.
                                // notifyError and the display-failure branch below follow the same
                                // order.
                                autoRequestController.retryPlacement(
                                    placementId,
                                    Constants.AdType.BANNER
                                )
                                listenerHandler.listenerRef.get()
                                    ?.onError(placementId.toString(), error)
                                listenerHandler.secondaryListenerRef.get()
                                    ?.onError(placementId.toString(), error)
                            }
                        } else {
                            notifyError(placementId, result)
                        }
                    }
                }, uiExecutor)
            }

            // The show path waits for two signals: adDisplayedListener must report success, and
            // then the request's impression store must update. Only after both does onShow fire.
            // The success check compares with true because success may be null.
            adDisplay.adDisplayedListener.addListener({ success, throwable ->
                if (!request.isCancelled) {
                    if (success == true) {
                        request.addImpressionStoreUpdatedListener({ _, _ ->
                            val bannerImpressionData = getImpressionDataSafely(
                                displayEvent,
                                PlacementManagerHolder.container.userSessionTracker,
                                true
                            )
                            // Removing the entry marks the placement's retry as stopped and
                            // cancels its future. A later impression event for the same placement
                            // then finds null and skips this step.
                            val retryInfo =
                                autoRequestController.retryTasksByPlacement.remove(placementId)
                            if (retryInfo != null) {
                                retryInfo.stopped = true
                                retryInfo.future?.cancel(false)
                                Logger.debug("AutoRequestController - Stopping retry mechanism for $placementId")
                            }
                            listenerHandler.listenerRef.get()?.let {
                                it.onShow(
                                    placementId.toString(),
                                    bannerImpressionData
                                )
                            }
                            listenerHandler.secondaryListenerRef.get()?.let {
                                it.onShow(
                                    placementId.toString(),
                                    bannerImpressionData
                                )
                            }
                        }, uiExecutor)
                    } else if (!isRefresh) {
                        // On a refresh, a failed display reports nothing and requests no retry. On
                        // a first display, the throwable's message is used when there is one.
                        // Otherwise the message names the placement.
                        val errorMessage =
                            throwable?.message ?: "Unknown error while displaying banner - $placementId"
                        val error = BannerError(errorMessage, RequestFailure.UNKNOWN)
                        autoRequestController.retryPlacement(placementId, Constants.AdType.BANNER)

                        listenerHandler.listenerRef.get()?.onError(placementId.toString(), error)
                        listenerHandler.secondaryListenerRef.get()
                            ?.onError(placementId.toString(), error)
                    }
                }
            }, uiExecutor)

            // Only the first click is forwarded, because the listener is attached to the stream's
            // first-event future.
            adDisplay.clickEventStream.firstEventFuture.addListener(
                {
                    if (!request.isCancelled) {
                        listenerHandler.listenerRef.get()?.onClick(placementId.toString())
                        listenerHandler.secondaryListenerRef.get()
                            ?.onClick(placementId.toString())
                    }
                },
                uiExecutor
            )
        }
    }

    /**
     * Builds the error from the result's own message and failure reason, requests a retry of the
     * banner placement, then reports the same error to both listeners. It runs on whatever thread
     * calls it, so onEvent posts it on uiExecutor.
     */
    fun notifyError(placementId: Int, displayResult: DisplayResult) {
        val defaultFailureErrorMessage = displayResult.errorMessage
        val requestFailure = displayResult.fetchFailure

        autoRequestController.retryPlacement(placementId, Constants.AdType.BANNER)
        listenerHandler.listenerRef.get()
            ?.onError(placementId.toString(), BannerError(defaultFailureErrorMessage, requestFailure))
        listenerHandler.secondaryListenerRef.get()
            ?.onError(placementId.toString(), BannerError(defaultFailureErrorMessage, requestFailure))
    }

    /**
     * Non-banner events are ignored. A display event that has not been shown yet goes to
     * displayBanner, which registers listeners on uiExecutor itself. A request-start event posts
     * onRequestStart and returns early. Any type other than 1, 2 or 3 returns without posting
     * anything.
     */
    override fun onEvent(event: AdEvent) {
        if (event.adType == Constants.AdType.BANNER) {
            var executor: Executor = uiExecutor
            var runnable: Runnable?
            // Event types: 1 = display, 2 = request start, 3 = impression
            if (event.eventType() == 1) {

                val displayEvent = event as AdDisplayEvent
                // A display event already marked as shown is handled as a failure report. Its
                // displayResult must be non-null, or the posted runnable throws on the UI thread.
                if (displayEvent.shown) {
                    runnable = Runnable {
                        val placementId = event.placementId
                        val displayResult = displayEvent.displayResult!!
                        notifyError(placementId, displayResult)
                    }
                } else {
                    displayBanner(displayEvent)
                    return
                }

            } else if (event.eventType() == 2) {

                // executor is still uiExecutor at this point. This branch posts directly and
                // returns, so it never reaches the shared execute call at the end.
                executor.execute(Runnable {

                    val placementId = event.placementId
                    listenerHandler.listenerRef.get()?.onRequestStart(placementId.toString())
                    listenerHandler.secondaryListenerRef.get()
                        ?.onRequestStart(placementId.toString())
                })
                return

            } else if (event.eventType() != 3) {
                return
            } else {

                // Impression data is computed on the calling thread before anything is posted.
                // adDisplayEvent must be non-null, and the inverse of its shown flag is passed as
                // the third argument.
                with(event as ImpressionEvent) {
                    val bannerImpressionData = getImpressionDataSafely(
                        adDisplayEvent!!,
                        PlacementManagerHolder.container.userSessionTracker,
                        !adDisplayEvent.shown
                    )
                    runnable = Runnable {
                        val placementId = event.placementId
                        // Stops retries the same way as the show path in displayBanner. Whichever
                        // path runs first removes the entry, and the other finds null and skips.
                        autoRequestController.retryTasksByPlacement.remove(placementId)
                            ?.let { retryInfo ->
                                retryInfo.stopped = true
                                retryInfo.future?.cancel(false)
                                Logger.debug("AutoRequestController - Stopping retry mechanism for $placementId")
                            }
                        listenerHandler.listenerRef.get()?.let {
                            it.onShow(
                                placementId.toString(),
                                bannerImpressionData
                            )
                        }
                        listenerHandler.secondaryListenerRef.get()?.let {
                            it.onShow(
                                placementId.toString(),
                                bannerImpressionData
                            )
                        }
                    }
                }
            }
            // Reached only from the shown-display and impression branches. Both of them assign
            // runnable, so it is set by the time it is executed.
            executor.execute(runnable)
        }
    }
}
