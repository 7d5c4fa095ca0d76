/*
 * Runs the test-suite load and show cycle for one placement, using the loading, filled and auction
 * state inherited from InstanceAdHandler. load() marks the handler as loading and notifies
 * observers. It then fetches through the controller and, on mainThreadExecutor, maps the outcome
 * to a waterfall network status. listenForDisplay() shows the placement and connects its close and
 * first display events back to this handler. Most state changes are followed by notifyObservers.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class PlacementAdHandler(
    placementData: PlacementMetadata,
    testSuiteController: TestSuiteNetworkController,
) : InstanceAdHandler(placementData, testSuiteController) {

    private fun handleDisplayResult(
        displayResult: DisplayResult?,
        error: Throwable?,
    ) {
        // A non-null result sets an error only when it failed; a successful display leaves state
        // unchanged. A null result means the future ended without one, so the auction is reset and
        // observers are notified before the error is taken from the throwable.
        if (displayResult != null) {
            if (!displayResult.isSuccess) {
                val displayError = displayResult.error
                if (displayError != null) {
                    setError(displayError.description)
                } else {
                    setError("Unknown error")
                }
            }
        } else {
            resetAuctionState()
            notifyObservers()
            if (error != null) {
                setError(error.message)
            } else {
                setError("Unknown error")
            }
        }
    }

    private fun handleFetchResult(
        fetchResult: FetchResult?,
        error: Throwable?,
    ) {
        // loading is cleared for every outcome, including a null result.
        loading = false

        val networkStatus = when {
            fetchResult != null -> {
                if (fetchResult.isSuccess) {
                    filled = true
                    WaterfallRequest.NetworkStatus.FILL
                } else {
                    resetAuctionState()
                    // The let always yields a status, so run executes only when fetchFailure is
                    // null.
                    fetchResult.fetchFailure?.let { failure ->
                        when (failure.errorType) {
                            RequestFailure.NO_FILL -> {
                                // NO_FILL posts message 10 carrying the instance id on the
                                // main-thread event bus and does not call reportFailure.
                                EventBus.eventBusMainThread.obtainMessage(10)
                                    .apply {
                                        obj = placementData.instanceId
                                        EventBus.eventBusMainThread.sendMessage(this)
                                    }
                                WaterfallRequest.NetworkStatus.NO_FILL
                            }

                            else -> {
                                reportFailure(failure)
                                WaterfallRequest.NetworkStatus.ADAPTER_ERROR
                            }
                        }
                    } ?: run {
                        reportFailure(FetchFailure.UNKNOWN)
                        WaterfallRequest.NetworkStatus.ADAPTER_ERROR
                    }
                }
            }

            else -> {
                resetAuctionState()
                reportFailure(FetchFailure.UNKNOWN)
                WaterfallRequest.NetworkStatus.ADAPTER_ERROR
            }
        }
        // A status is reported for every outcome before observers are notified.
        reportStatus(networkStatus, placementData)
        notifyObservers()
    }

    private fun resetAuction() {
        resetAuctionState()
        notifyObservers()
    }

    /**
     * Observers are notified before the fetch starts so they see loading = true. The fetch
     * callback runs on mainThreadExecutor.
     */
    fun load() {
        loading = true
        notifyObservers()

        testSuiteController.fetchPlacement(placementData, null)
            .addListener(
                { result, error ->
                    handleFetchResult(result, error)
                },
                mainThreadExecutor
            )
    }

    fun listenForDisplay() {
        testSuiteController.showPlacement(placementData)
            .apply {
                // Closing the ad resets the auction again and notifies observers; only the first
                // display event is handled.
                closeListener.addListener(
                    {
                        resetAuction()
                    },
                    mainThreadExecutor
                )
                displayEventStream.firstEventFuture.addListener(
                    { displayEvent, error ->
                        handleDisplayResult(displayEvent, error)
                    },
                    mainThreadExecutor
                )
            }
        // The reset runs right after the show request is issued, before any close or display event
        // arrives.
        resetAuctionState()
    }
}
