/*
 * Extension reports on MediationEventReporter that build analytics records and push them through
 * its blocking sender. Two private helpers do the work. send creates a record from the event type,
 * ad type and placement id. sendLoadEvent also passes the record through createEventWithNetwork
 * with the network model, ad unit, request and bid. Both set privacy parameters before running the
 * caller's fill block. The public reports differ only in event type, which key fields they pass
 * and which custom parameters they add. ContextInfoProvider separately snapshots whether the app
 * is in the foreground and its orientation.
 */
package app.mediation

import android.content.res.Configuration
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

// The request events that MediationEventReporter has no report of its own for: the waterfall's fetch attempt, the
// auction's no fill, TMN answer and timeout, and the loads of the auction's winner.

fun MediationEventReporter.reportTpnFetchAttempt(mediationRequest: MediationRequest, networkModel: NetworkModel) =
    send(AnalyticsEvent.TPN_FETCH_ATTEMPT, mediationRequest.adType, mediationRequest.placementId) {
        // The network fields come from the model of the waterfall entry being fetched, and the
        // request fields come from the request itself.
        networkInfo = MediationEventReporter.networkInfo(networkModel)
        requestInfo = MediationEventReporter.requestInfo(mediationRequest)
    }

fun MediationEventReporter.reportAuctionNoFill(placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, isFallback: Boolean) =
    send(AnalyticsEvent.AUCTION_NO_FILL, placement.adType, placement.id) {
        requestInfo = MediationEventReporter.requestInfo(request)
        // Auction events carry the ad unit's source, wrapped in AdUnitSource, as their network
        // info instead of a NetworkModel.
        networkInfo = AdUnitSource(adUnit.source)
        customParameters["fallback"] = isFallback
    }

fun MediationEventReporter.reportAuctionTmnFillResponse(placement: Placement, adUnit: AdUnitInfo, request: MediationRequest) =
    send(AnalyticsEvent.AUCTION_TMN_FILL, placement.adType, placement.id) {
        requestInfo = MediationEventReporter.requestInfo(request)
        networkInfo = AdUnitSource(adUnit.source)
    }

fun MediationEventReporter.reportAuctionTimeout(
    request: MediationRequest, adUnit: AdUnitInfo, timeoutSeconds: Int, latency: Long, isFallback: Boolean,
) = send(AnalyticsEvent.AUCTION_TIMEOUT, request.adType, request.placementId) {
    requestInfo = MediationEventReporter.requestInfo(request)
    networkInfo = AdUnitSource(adUnit.source)
    // Both the configured timeout and the measured latency go into the same record, so each
    // timeout event holds both values side by side.
    customParameters["timeout"] = timeoutSeconds
    customParameters["latency"] = latency
    customParameters["fallback"] = isFallback
}

fun MediationEventReporter.reportPmnBidFetchError(
    placement: Placement, networkModel: NetworkModel, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo,
    errorMessage: String,
) = sendLoadEvent(AnalyticsEvent.PMN_LOAD_ERROR, placement, networkModel, adUnit, request, bidInfo) {
    customParameters["error_message"] = errorMessage
}

/**
 * FMP reports pass null for the network model, so only the ad unit, request and bid enrich the
 * record.
 */
fun MediationEventReporter.reportFmpBidFetchError(
    placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo, errorMessage: String,
) = sendLoadEvent(AnalyticsEvent.FMP_LOAD_ERROR, placement, null, adUnit, request, bidInfo) {
    customParameters["error_message"] = errorMessage
}

/**
 * An empty fill block adds no custom parameters; the record holds only what sendLoadEvent and
 * createEventWithNetwork put in it.
 */
fun MediationEventReporter.reportPmnBidFetchSuccess(
    bidInfo: BidInfo, placement: Placement, networkModel: NetworkModel, adUnit: AdUnitInfo, request: MediationRequest,
) = sendLoadEvent(AnalyticsEvent.PMN_BID_FETCH_SUCCESS, placement, networkModel, adUnit, request, bidInfo) {}

fun MediationEventReporter.reportFmpBidFetchSuccess(bidInfo: BidInfo, placement: Placement, adUnit: AdUnitInfo, request: MediationRequest) =
    sendLoadEvent(AnalyticsEvent.FMP_BID_FETCH_SUCCESS, placement, null, adUnit, request, bidInfo) {}

fun MediationEventReporter.reportPmnLoadSuccess(
    networkModel: NetworkModel, placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo,
    latency: Long,
) = sendLoadEvent(AnalyticsEvent.PMN_LOAD_SUCCESS, placement, networkModel, adUnit, request, bidInfo) {
    customParameters["latency"] = latency
}

fun MediationEventReporter.reportPmnLoadTimeout(
    networkModel: NetworkModel, placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo,
    latency: Long, timeoutSeconds: Int,
) = sendLoadEvent(AnalyticsEvent.PMN_LOAD_TIMEOUT, placement, networkModel, adUnit, request, bidInfo) {
    customParameters["latency"] = latency
    customParameters["timeout"] = timeoutSeconds
}

fun MediationEventReporter.reportFmpLoadSuccess(
    placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo, latency: Long, isFallback: Boolean,
) = sendLoadEvent(AnalyticsEvent.FMP_LOAD_SUCCESS, placement, null, adUnit, request, bidInfo) {
    customParameters["latency"] = latency
    customParameters["fallback"] = isFallback
}

fun MediationEventReporter.reportFmpLoadTimeout(
    placement: Placement, adUnit: AdUnitInfo, request: MediationRequest, bidInfo: BidInfo, latency: Long,
    timeoutSeconds: Int, isFallback: Boolean,
) = sendLoadEvent(AnalyticsEvent.FMP_LOAD_TIMEOUT, placement, null, adUnit, request, bidInfo) {
    customParameters["latency"] = latency
    customParameters["timeout"] = timeoutSeconds
    customParameters["fallback"] = isFallback
}

/**
 * The fill block runs inside apply after privacyParams is set, so every field it writes is on the
 * record before outputEvent receives it.
 */
private fun MediationEventReporter.send(
    type: AnalyticsEvent, adType: com.fyber.fairbid.internal.Constants.AdType, placementId: Int, fill: EventRecord.() -> Unit,
) = blockingEventSender.outputEvent(createEvent(type, adType, placementId).apply {
    privacyParams = privacyParamsFactory.create()
    fill()
}, false)

private fun MediationEventReporter.sendLoadEvent(
    type: AnalyticsEvent, placement: Placement, networkModel: NetworkModel?, adUnit: AdUnitInfo, request: MediationRequest,
    bidInfo: BidInfo, fill: EventRecord.() -> Unit,
) = blockingEventSender.outputEvent(
    MediationEventReporter.createEventWithNetwork(createEvent(type, placement.adType, placement.id), networkModel, adUnit, request, bidInfo)
        .apply {
            privacyParams = privacyParamsFactory.create()
            fill()
        }, false
)

/** The app's state when a network is asked for an ad: whether it is in the foreground, and its orientation. */
class ContextInfoProvider(private val contextReference: ContextReference) {
    // A new map is built on each call, so it reflects the app's state at that moment.
    fun create(): Map<String, Any?> = mapOf(
        "foreground" to (contextReference.foregroundActivity != null),
        "orientation" to when (contextReference.applicationContext?.resources?.configuration?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            else -> null
        },
    )
}
