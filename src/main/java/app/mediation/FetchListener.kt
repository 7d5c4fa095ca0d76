/*
 * Receives the outcome of a network fetch and turns it into analytics, load-status events and an
 * auction result. A cancelled result stops everything. Otherwise the completion is first reported
 * through the auction processor's analytics reporter, then a load status is posted for a delivered
 * result, and then any throwable is converted into a failed fetch result. Every non-cancelled path
 * ends by passing the final result, with the network model, adapter and bid data, to
 * setAuctionResult on the same auction processor.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/**
 * Each instance serves one fetch. startTime is the fetch start in epoch milliseconds and is used
 * for latency; timeout is only forwarded to the timeout reports.
 */
internal class FetchListener(
    private val programmatic: Boolean,
    private val timeout: Int,
    private val auctionProcessor: AuctionProcessor,
    private val fetchOptions: FetchOptions,
    private val networkModel: NetworkModel,
    private val networkAdapter: NetworkAdapter,
    private val auctionData: BidInfo,
    private val demandSource: String,
    private val startTime: Long
) : SettableFuture.Listener<FetchResult> {

    /**
     * When result and throwable are both null, no analytics or status is posted, and the auction
     * receives the factory's unknown result.
     */
    override fun onComplete(result: FetchResult?, throwable: Throwable?) {

        // Cancelled fetches are neither reported nor forwarded
        if (result != null && result.fetchFailure?.errorType == RequestFailure.CANCELED) {
            return
        }

        // Programmatic fetches are reported as Pmn events that include the network model; the
        // others are reported as Fmp events that carry auctionProcessor.fallback instead.
        if (programmatic) {
            // Latency is measured at completion. For example, a startTime of 1000 and a current
            // time of 1350 give 350 ms, and the other branch computes it the same way.
            val latency = System.currentTimeMillis() - startTime
            if (result != null) {
                if (result.isSuccess) {
                    auctionProcessor.analyticsReporter.reportPmnLoadSuccess(
                        networkModel,
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        latency
                    )
                } else {
                    auctionProcessor.analyticsReporter.reportPmnLoadFailure(
                        networkModel,
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        "The fetch was unsuccessful",
                        latency
                    )
                }
            } else if (throwable != null) {
                // FutureUtils.isTimeout chooses between a timeout report, which also carries the
                // timeout, and a generic failure report that embeds the throwable's message.
                if (FutureUtils.isTimeout(throwable)) {
                    auctionProcessor.analyticsReporter.reportPmnLoadTimeout(
                        networkModel,
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        latency,
                        timeout
                    )
                } else {
                    auctionProcessor.analyticsReporter.reportPmnLoadFailure(
                        networkModel,
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        "The following error arose when fetching the network: ${throwable.message}",
                        latency
                    )
                }
            }
        } else {
            val latency = System.currentTimeMillis() - startTime
            if (result != null) {
                if (result.isSuccess) {
                    auctionProcessor.analyticsReporter.reportFmpLoadSuccess(
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        latency,
                        auctionProcessor.fallback
                    )
                } else {
                    auctionProcessor.analyticsReporter.reportFmpLoadFailure(
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        "The fetch was unsuccessful",
                        latency,
                        auctionProcessor.fallback
                    )
                }
            } else if (throwable != null) {
                // This is the same split as the programmatic branch, with fallback added to each
                // report.
                if (FutureUtils.isTimeout(throwable)) {
                    auctionProcessor.analyticsReporter.reportFmpLoadTimeout(
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        latency,
                        timeout,
                        auctionProcessor.fallback
                    )
                } else {
                    auctionProcessor.analyticsReporter.reportFmpLoadFailure(
                        auctionProcessor.placement,
                        auctionProcessor.adUnit,
                        auctionProcessor.mediationRequest,
                        auctionData,
                        "The following error arose when fetching the network: ${throwable.message}",
                        latency,
                        auctionProcessor.fallback
                    )
                }
            }
        }

        // A delivered result posts LOAD_SUCCESS or LOAD_FAILURE here, tagged with the network name
        // and the instance id from the fetch options.
        if (result != null) {
            if (result.isSuccess) {
                AuctionProcessor.postLoadStatus(
                    AuctionProcessor.PmnLoadStatus(
                        AuctionProcessor.PmnLoadStatus.LoadState.LOAD_SUCCESS,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                auctionProcessor.logger.debug("Fetch succeeded for network: ${networkModel.name}")
            } else {
                AuctionProcessor.postLoadStatus(
                    AuctionProcessor.PmnLoadStatus(
                        AuctionProcessor.PmnLoadStatus.LoadState.LOAD_FAILURE,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                auctionProcessor.logger.debug("Fetch failed for network: ${networkModel.name}")
            }
        }

        // This starts as the delivered result and may be replaced below.
        var fetchResult = result

        if (throwable != null) {
            auctionProcessor.logger.debugFormat(
                "There was an error while fetching \"%s\" with fo=%s. Error - %s",
                networkModel.name,
                fetchOptions,
                throwable.message
            )
            val fetchFailure: FetchFailure
            // A timeout posts LOAD_TIMEOUT and becomes a TIMEOUT failure; any other error posts
            // UNKNOWN_ERROR and becomes a SKIPPED failure.
            if (FutureUtils.isTimeout(throwable)) {
                AuctionProcessor.postLoadStatus(
                    AuctionProcessor.PmnLoadStatus(
                        AuctionProcessor.PmnLoadStatus.LoadState.LOAD_TIMEOUT,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                fetchFailure = FetchFailure(RequestFailure.TIMEOUT, "Request timed out")
            } else {
                AuctionProcessor.postLoadStatus(
                    AuctionProcessor.PmnLoadStatus(
                        AuctionProcessor.PmnLoadStatus.LoadState.UNKNOWN_ERROR,
                        networkModel.name,
                        fetchOptions.networkInstanceId
                    )
                )
                // The failure message comes from the throwable's cause, so it is null when there
                // is no cause, unlike the log above, which uses the throwable's own message.
                fetchFailure = FetchFailure(RequestFailure.SKIPPED, throwable.cause?.message)
            }
            // The failed result replaces any delivered result, so whenever a throwable is present
            // it decides the outcome.
            fetchResult = auctionProcessor.fetchResultFactory.failed(fetchFailure)
        }

        // Every non-cancelled completion reaches this call. The unknown result fills in when
        // neither a result nor a throwable arrived, and the request id ties the outcome to the
        // current mediation request.
        auctionProcessor.setAuctionResult(
            fetchOptions,
            networkModel,
            fetchResult ?: auctionProcessor.fetchResultFactory.unknown,
            networkAdapter,
            auctionData,
            demandSource,
            auctionProcessor.mediationRequest.requestId
        )
    }
}
