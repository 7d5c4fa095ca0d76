/*
 * Runs one banner test load for a single placement. loadBanner destroys any previous wrapper,
 * marks the handler as loading, builds the banner options and asks the controller to fetch. The
 * fetch result arrives on executor in onFetchResult. On success it asks the controller to show the
 * placement and waits for the first display event, which onDisplayResult handles. Every path that
 * handles a fetch or display result clears isLoading and calls notifyObservers, so observers see
 * the final state. bannerWrapper is shared between the display callback and destroyBanner, which
 * tears it down and resets the active and loading flags.
 */
package app.mediation

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class BannerAdController(
    placementData: TestSuiteNetworkController.PlacementMetadata,
    controller: TestSuiteNetworkController
) : InstanceAdHandler(placementData, controller) {
    /**
     * Set only when a display succeeds; it is destroyed on the next load and cleared by
     * destroyBanner.
     */
    var bannerWrapper: BannerWrapper? = null

    private fun onDisplayResult(displayResult: DisplayResult?, throwable: Throwable?) {
        // Maps the display outcome to a waterfall status: a successful result gives FILL, a failed
        // result gives NO_FILL, and a missing result (the future completed with a throwable) gives
        // ADAPTER_ERROR.
        val networkStatus = if (displayResult != null) {
            if (displayResult.isSuccess) {
                val bannerWrapper = displayResult.bannerWrapper
                this.bannerWrapper = bannerWrapper
                bannerWrapper?.onBannerAttachedToView()
                WaterfallRequest.NetworkStatus.FILL
            } else {
                reportError(displayResult.errorMessage)
                WaterfallRequest.NetworkStatus.NO_FILL
            }
        } else {
            // The !! relies on the future supplying a throwable whenever it supplies no result.
            reportError(throwable!!.message)
            WaterfallRequest.NetworkStatus.ADAPTER_ERROR
        }

        reportStatus(networkStatus, placementData)
        isLoading = false
        notifyObservers()
    }

    private fun onFetchResult(fetchResult: FetchResult?, t: Throwable?) {
        if (fetchResult != null) {
            if (fetchResult.isSuccess) {
                val displayResult =
                    controller.showPlacement(placementData).displayEventStream.firstEventFuture
                displayResult.addListener(
                    { result, throwable ->
                        onDisplayResult(
                            result,
                            throwable
                        )
                    }, executor
                )
            } else {
                isLoading = false
                notifyObservers()
                val fetchFailure = fetchResult.fetchFailure
                // A no-fill is not handled as a fetch failure; instead message 10, carrying the
                // instance id, is posted to the main-thread event bus.
                if (fetchFailure != null && fetchFailure.errorType == RequestFailure.NO_FILL) {
                    val mainLooper = EventBus.eventBusMainThread
                    val obtainMessage = mainLooper.obtainMessage(10)
                    obtainMessage.obj = placementData.instanceId
                    mainLooper.sendMessage(obtainMessage)
                } else {
                    handleFetchFailure(fetchFailure ?: FetchFailure.UNKNOWN)
                }
            }
        } else if (t != null) {
            isLoading = false
            notifyObservers()
            handleFetchFailure(FetchFailure.UNKNOWN)
        }
    }

    fun loadBanner(viewGroup: ViewGroup?) {
        // Any earlier banner is destroyed before reloading, so only one wrapper is kept at a time.
        bannerWrapper?.destroyBanner(true)

        isLoading = true
        notifyObservers()

        val bannerOptions = InternalBannerOptions().apply {
            setBannerSize(
                if (placementData.placement.isMrec) {
                    BannerSize.MREC
                } else {
                    BannerSize.SMART
                }
            )
            setAdaptive(true)
            setContainer(viewGroup)
        }

        val fetchStream = controller.fetchPlacement(placementData, bannerOptions)
        fetchStream.addListener({ fetchResult, t -> onFetchResult(fetchResult, t) }, executor)
    }

    fun destroyBanner(isMediator: Boolean) {
        bannerWrapper?.let {
            it.destroyBanner(true)
            // The destroy event, tagged with the adapter's canonical name and the instance id, is
            // sent only when isMediator is true and a wrapper existed.
            if (isMediator) {
                val eventReporter = ServiceLocator.instance.eventReporter()
                val canonicalName = controller.adapter.canonicalName
                val instanceId = placementData.instanceId
                val event = eventReporter.eventFactory.createEvent(
                    MediationEventType.TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN
                )
                event.networkInfo = NetworkInstance(canonicalName, instanceId)
                eventReporter.eventSender.send(event, false)
            }
        }
        this.bannerWrapper = null

        isActive = false
        isLoading = false
        notifyObservers()
    }

}
