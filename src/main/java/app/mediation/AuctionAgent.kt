/*
 * Runs one ad auction for a placement and turns the server's answer into the result of a shared
 * future. startAuction records the start time and calls sendAuctionRequest. That method blocks
 * until the programmatic adapters report whether they have started, then collects session info
 * from those that can bid. It builds a JSON body with the Marketplace adapter's auction
 * parameters, posts it on the scheduled executor, and listens on a timeout-wrapped response
 * future. onAuctionResponse then reports analytics and settles auctionResult with a no-fill, a
 * TMN, PMN or Marketplace result, or a typed AuctionFailures exception.
 */
package app.mediation

import android.text.TextUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.marketplace.fairbid.bridge.MarketplaceAuctionParameters
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each instance serves one auction: auctionResult is the single future handed back to callers.
 * Only onAuctionResponse settles it, on the executor thread, after the HTTP exchange or its
 * timeout ends.
 */
class AuctionAgent(
    private val mediationRequest: MediationRequest,
    private val programmaticNetworks: List<NetworkModel>,
    private val placement: Placement,
    private val adUnit: AdUnitInfo,
    private val exchangeData: Map<String, Any?>,
    private val adapterPool: AdapterPool,
    private val scheduledExecutorService: ScheduledExecutorService,
    private val clockHelper: Utils.ClockHelper,
    private val idUtils: IdUtils,
    private val analyticsReporter: MediationEventReporter,
    private val fallback: Boolean,
    private val demandTestMode: Boolean,
    logger: DescriptorLogger?,
    private val auctionResult: SettableFuture<FetchResultWrapper>
) {
    /**
     * Stays 0 until startAuction runs. Every duration and result below subtracts from or stores
     * this value, so sendAuctionRequest relies on startAuction having set it first.
     */
    private var requestStartTime: Long = 0L

    /**
     * An injected logger is used as given; otherwise each message is prefixed with the placement's
     * ad type and name, so "go" is logged as "<adType> - <name> - go".
     */
    private val auctionLogger: DescriptorLogger =
        logger ?: DescriptorLogger("AuctionAgent", this) {
            "${placement.adType.toString()} - ${placement.name} - $it"
        }

    /**
     * Records the start time, sends the auction request and returns the future holding its result.
     */
    fun startAuction(
        auctionUrl: String,
        auctionTimeoutSeconds: Int,
        waterfallAuditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        userSessionTracker: UserSessionTracker,
        trackingIDsUtils: TrackingIdsUtils,
        appInfo: AppInfo
    ): SettableFuture<FetchResultWrapper> {
        // Taken before any adapter waiting or body building, so the measured auction time includes
        // that preparation as well as the network round trip.
        requestStartTime = clockHelper.currentTime

        auctionLogger.debug("go")

        sendAuctionRequest(
            auctionUrl,
            auctionTimeoutSeconds,
            waterfallAuditResult,
            disableMarketplace,
            userSessionTracker,
            trackingIDsUtils,
            appInfo
        )

        // By this point the request has only been triggered; the future is completed later from
        // the response listener, not by this call.
        return auctionResult
    }

    /**
     * Runs in three phases: a blocking wait for the programmatic adapters, building and posting
     * the request body, then attaching the listener that hands the outcome to onAuctionResponse.
     * The programmaticNetworkInfos list gathered here is both serialised into the body and later
     * passed to PMNAd.create, so the PMN result is built from the same session infos that were
     * sent.
     */
    fun sendAuctionRequest(
        auctionUrl: String,
        auctionTimeoutSeconds: Int,
        waterfallAuditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        sessionTracker: UserSessionTracker,
        trackingIdsUtils: TrackingIdsUtils,
        appInfo: AppInfo
    ) {
        // The AuctionResponseHandler created below completes this future; nothing else writes to
        // it.
        val responseFuture = SettableFuture.create<AuctionRequestResponse>()

        // The listener is attached to this wrapper rather than to responseFuture, so it fires
        // either with the response or with the wrapper's error after auctionTimeoutSeconds.
        val responseFutureWithTimeout = FutureUtils.withTimeout(
            responseFuture,
            scheduledExecutorService,
            auctionTimeoutSeconds,
            TimeUnit.SECONDS
        )

        // Stays empty when no adapter qualifies or when waiting fails; the body is still built and
        // sent with the empty list.
        var programmaticNetworkInfos: MutableList<ProgrammaticNetworkInfo> = mutableListOf()

        val adType = mediationRequest.adType
        // Filled in the same pass as programmaticTimeoutFutures, so each start future in that list
        // belongs to the adapter at the same position here.
        val programmaticAdapters = mutableListOf<Pair<NetworkAdapter, NetworkModel>>()
        val programmaticTimeoutFutures = mutableListOf<SettableFuture<Boolean>>()

        /** Collect the adapters of the programmatic networks that support this request,
        together with the futures telling when they have started.
         */
        for (network in programmaticNetworks) {
            // A network whose adapter is not in the pool is skipped without a log line, unlike an
            // unsupported one.
            val networkAdapter = adapterPool.getAdapter(network.name, true)
            if (networkAdapter != null) {
                // Both conditions must hold: the adapter must implement the programmatic interface
                // and accept this instance id for this request.
                if (
                    networkAdapter is ProgrammaticNetworkAdapter &&
                    networkAdapter.supportsProgrammatic(network.instanceId, mediationRequest)
                ) {
                    programmaticAdapters.add(Pair(networkAdapter, network))
                    programmaticTimeoutFutures.add(networkAdapter.timeoutConstrainedAdapterStartedFuture)
                } else {
                    auctionLogger.debugFormat(
                        "NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], " +
                                "but does not support it!",
                        network.name,
                        networkAdapter.instanceNameResource,
                        network.instanceId,
                        adType
                    )
                }
            }
        }

        // Any exception from the combined wait lands in the outer catch, which keeps whatever
        // infos were already added; a failure on one adapter is caught by the inner catch, so the
        // loop moves on to the next adapter.
        try {
            // We'll need to wait for all programmatic networks to check they are ready
            programmaticTimeoutFutures.awaitAll(scheduledExecutorService).get()

            // Now we iterate through the adapters to see if they can be used and recover
            // the session info to serialize
            for (serviceAdapterPair in programmaticAdapters) {
                val networkModel = serviceAdapterPair.second
                val adapter = serviceAdapterPair.first
                try {
                    // The combined wait has finished by now, so this get reads an already settled
                    // future; a failed or timed-out start throws into the inner catch instead of
                    // returning false.
                    val isStarted = adapter.timeoutConstrainedAdapterStartedFuture.get()
                    if (!isStarted) {
                        auctionLogger.debugFormat(
                            "NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], " +
                                    "but the adapter is not started!",
                            networkModel.name,
                            adapter.instanceNameResource,
                            networkModel.instanceId,
                            adType
                        )
                        // An adapter that reports false contributes no session info and is left
                        // out of the request.
                        continue
                    }

                    /** Check whether the adapter's fetch constraints allow requesting
                    while an ad is on screen.
                     */
                    val constraints =
                        (adapter as ProgrammaticNetworkAdapter).programmaticFetchConstraintsWhileShowing()
                    // Every adapter in this list passed the ProgrammaticNetworkAdapter check when
                    // it was collected, so the cast holds.
                    val adapterOnScreenAdTracker =
                        adapter.onScreenAdTracker

                    // The marketing name and model instance id identify the network to the
                    // on-screen checker, which decides per instance and ad type.
                    val networkName = adapter.marketingName
                    val instanceId = networkModel.instanceId

                    // When false, an ad from this adapter is on screen and its constraints forbid
                    // fetching meanwhile, so the network does not bid in this auction.
                    val shouldTryPMN = FetchConstraintsWhileOnScreenChecker.check(
                        constraints,
                        adapterOnScreenAdTracker,
                        instanceId,
                        networkModel.adType,
                        networkName
                    )

                    if (shouldTryPMN) {
                        /** Recover the programmatic session info
                        */
                        val programmaticSessionInfo =
                            adapter.getProgrammaticSessionInfo(networkModel, mediationRequest)

                        // A null session info drops the network silently; only networks with a
                        // session are serialised.
                        if (programmaticSessionInfo != null) {
                            val programmaticNetworkInfo = buildProgrammaticNetworkInfo(
                                networkModel,
                                programmaticSessionInfo,
                                adapter,
                                adType
                            )

                            // The session info is sent with the auction request
                            programmaticNetworkInfos.add(programmaticNetworkInfo)
                        }
                    } else {
                        auctionLogger.debugFormat(
                            "NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], " +
                                    "but the adapter does not support requesting while showing!",
                            networkModel.name,
                            adapter.instanceNameResource,
                            networkModel.instanceId,
                            adType
                        )
                    }
                } catch (adapterException: Exception) {
                    // The last argument reads "yet" when the start future timed out; for any other
                    // failure it carries the exception message.
                    auctionLogger.debugFormat(
                        "NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], " +
                                "but the adapter is not started %s!",
                        networkModel.name,
                        adapter.instanceNameResource,
                        networkModel.instanceId,
                        adType,
                        if (FutureUtils.isTimeout(adapterException)) "yet" else "- error message ->" + adapterException.message
                    )
                }
            }
        } catch (throwable: Exception) {
            // If the adapters somehow didn't get ready or there was some exception while waiting
            //  we'll preserve the programmaticNetworkInfos as it can be empty.
            auctionLogger.debug("Something wrong happened while waiting for the adapters to start")
        }

        /**
         * Get the auction parameters from the Fyber Marketplace adapter.
         */
        val marketplaceAdapter =
            adapterPool.getAdapter(Network.FYBERMARKETPLACE.canonicalName) as MarketplaceAdapter
        // The placement id is passed as a string; these parameters feed the request body and the
        // bridge also supplies the user agent below.
        val auctionParams: MarketplaceAuctionParameters =
            marketplaceAdapter.bridge.getAuctionParameters(
                placement.id.toString()
            )

        // Runs before AuctionRequestBody.create, which also receives this tracker.
        sessionTracker.trackAuction()

        // Let's create the request body now
        val requestBody = AuctionRequestBody.create(
            auctionParams,
            trackingIdsUtils,
            disableMarketplace,
            mediationRequest,
            adUnit,
            appInfo,
            idUtils,
            placement,
            waterfallAuditResult,
            programmaticNetworkInfos,
            exchangeData,
            sessionTracker
        )

        // Adds demand_test_ad=true to the existing request_params object, or to a new one attached
        // under that key when the body has none. On JSONException the error is logged and the body
        // is sent without the flag.
        if (demandTestMode) {
            try {
                val requestParams = requestBody.opt("request_params") as JSONObject? ?: JSONObject()
                requestParams.put("demand_test_ad", true)
                requestBody.put("request_params", requestParams)
            } catch (jsonException: JSONException) {
                Logger.error(
                    "AuctionRequestBody - Error when converting request params to json",
                    jsonException
                )
            }
        }

        // The body is final at this point; nothing after this line changes requestBody.
        val postBodyProvider = JsonPostBodyProvider(requestBody)

        // A non-empty system property overrides the endpoint; TextUtils.isEmpty treats both null
        // and "" as unset, so either falls back to auctionUrl.
        var finalUrl = System.getProperty("fairbid.exchange.endpoint")
        if (TextUtils.isEmpty(finalUrl)) {
            finalUrl = auctionUrl
        }
        // Shares responseFuture with the listener and is also passed to onAuctionResponse, which
        // reads its statusCode and errorMessage when the response carries no usable details.
        val responseHandler = AuctionResponseHandler(responseFuture)

        auctionLogger.debug(
            "Requesting ${
                placement.adType.toString().lowercase(
                    Locale.ROOT
                )
            } from Fyber Marketplace - $finalUrl"
        )

        // Time from the waterfall audit to the start of this auction, e.g. start 10_500 ms minus
        // audit 10_000 ms gives 500 ms.
        val requestToAuctionServerTime = requestStartTime - waterfallAuditResult.auditTime

        analyticsReporter.reportAuctionRequest(
            mediationRequest, requestToAuctionServerTime, placement, waterfallAuditResult, fallback
        )

        val userAgentProvider = DefaultUserAgentProvider(marketplaceAdapter.bridge)
        // Only fallback auctions carry the X-FairBid-Fallback: true header; otherwise an empty map
        // is sent.
        val headers =
            if (fallback) mapOf("X-FairBid-Fallback" to "true") else mapOf<String, String>()
        val connection = HttpClient.createHttpConnectionBuilder(finalUrl)
            .withResponseHandler(responseHandler)
            .withPostBodyProvider(postBodyProvider)
            .withUserAgentProvider(userAgentProvider)
            .withHeaders(headers)
            .build()

        // The request runs on the scheduled executor, so this method returns without waiting for
        // the response.
        connection.trigger(scheduledExecutorService)

        // The listener also runs on the executor and passes this agent as request, so
        // onAuctionResponse reads all of its state through that parameter.
        responseFutureWithTimeout.addListener(
            { response, throwable ->
                onAuctionResponse(
                    this,
                    responseHandler,
                    programmaticNetworkInfos,
                    auctionTimeoutSeconds,
                    response,
                    throwable
                )
            }, scheduledExecutorService
        )
    }

    /**
     * Handles three separate cases in order: a non-null response, a non-null error, and neither. A
     * response is split into 204 no-fill, a non-empty JSON body parsed into a BidInfo, or an empty
     * body; an error is split into timeout or other failure. Each settle call on auctionResult is
     * followed by events and analytics that depend on the kind of outcome.
     */
    private fun onAuctionResponse(
        request: AuctionAgent,
        responseHandler: AuctionResponseHandler,
        programmaticNetworkInfos: MutableList<ProgrammaticNetworkInfo>,
        auctionTimeoutSeconds: Int,
        auctionRequestResponse: AuctionRequestResponse?,
        error: Throwable?
    ) {
        val finishTime = request.clockHelper.currentTime
        // Round-trip time for analytics, e.g. finish 12_300 ms minus start 10_500 ms gives 1_800
        // ms.
        val auctionRequestTimeMillis = finishTime - request.requestStartTime

        // Success is reported for any response that arrived, including 204 and empty bodies,
        // before the body is examined.
        if (auctionRequestResponse != null) {
            request.analyticsReporter.reportAuctionResponseSuccess(
                request.mediationRequest,
                request.adUnit,
                auctionRequestTimeMillis,
                auctionRequestResponse.statusCode,
                request.fallback
            )

            // A 204 always means no fill, whatever the body. Otherwise a body with at least one
            // key is parsed; a body with no keys falls to the empty-response branch at the end.
            if (auctionRequestResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                sendAuctionEvent(request.placement.id, AuctionEvent.NO_FILL)
                request.auctionLogger.debug("Request success - returned `no fill` response - 204")

                request.analyticsReporter.reportAuctionNoFill(
                    request.placement, request.adUnit, request.mediationRequest, request.fallback
                )
                request.auctionResult.set(
                    NoFillAuctionResult(request.requestStartTime, finishTime)
                )
            } else if (auctionRequestResponse.response.length() > 0) {
                request.auctionLogger.debugFormat(
                    "Request success - returned status code -> %d - response -> %s",
                    auctionRequestResponse.statusCode,
                    auctionRequestResponse.response.toString()
                )

                val responseJson = auctionRequestResponse.response
                val headers = auctionRequestResponse.headers

                // A missing, empty or non-numeric header gives null and therefore UNKNOWN; for
                // example "6" parses to 6 and maps to DTX.
                val adType = headers["X-IA-Ad-Type"]?.takeIf { it.isNotEmpty() }?.toIntOrNull()
                val bidType = when (adType) {
                    11 -> BidInfo.BidType.PMN
                    4, 6, 8, 15 -> BidInfo.BidType.DTX
                    14 -> BidInfo.BidType.TMN
                    else -> BidInfo.BidType.UNKNOWN
                }

                // Missing or non-numeric values give a null TTL; "30000" gives 30000L.
                val ttlMs = headers["X-IA-SESSION-TIMEOUT"]?.toLongOrNull()

                // optString returns "" for a missing key, so absent tracking urls become empty
                // strings rather than nulls.
                val internalIds = if (responseJson == null) {
                    MediationIds.NO_TRACKING
                } else {
                    MediationIds(
                        responseJson.optString("impression"),
                        responseJson.optString("click"),
                        responseJson.optString("completion")
                    )
                }

                // pricing_value defaults to 0.0 when the auction object lacks it.
                val pricingValue = Utils.getJSONEntryOrEmpty(responseJson, "auction")
                    .optDouble("pricing_value", 0.0)

                // TMN bids are built from ids, price and headers alone, without reading the ad or
                // auction objects; every other type reads them from the body.
                val bidInfo = when {
                    bidType === BidInfo.BidType.TMN ->
                        BidInfo.Tmn(
                            internalIds,
                            pricingValue,
                            bidType,
                            headers,
                            ttlMs,
                            System.currentTimeMillis()
                        )
                    else -> {
                        val hasAd = responseJson!!.has("ad")
                        val auction = responseJson.optJSONObject("auction")
                        val adMarkup = Utils.getJSONEntryOrEmpty(responseJson, "ad")
                            .optString("markup", "")
                        when (bidType) {
                            // DTX bids take their domain, creative, campaign and demand source
                            // from response headers; each is null when its header is absent.
                            BidInfo.BidType.DTX -> {
                                val adDomain = headers["X-IA-Adomain"]
                                val creativeId = headers["X-IA-Creative-ID"]
                                val campaignId = headers["X-IA-Campaign-ID"]
                                val demandSource = headers["X-IA-AdNetwork"]
                                BidInfo.Dtx(
                                    mediationIds = internalIds,
                                    adDomain = adDomain,
                                    creativeId = creativeId,
                                    campaignId = campaignId,
                                    demandSource = demandSource,
                                    price = pricingValue,
                                    hasAd = hasAd,
                                    auctionJson = auction,
                                    bidType = bidType,
                                    adMarkup = adMarkup,
                                    headers = headers,
                                    ttlMs = ttlMs,
                                    expirationTimestamp = System.currentTimeMillis()
                                )
                            }
                            // PMN bids also carry the body's "pmn" object next to the markup and
                            // auction JSON.
                            BidInfo.BidType.PMN -> {
                                val pmnJson = Utils.getJSONEntryOrEmpty(responseJson, "pmn")
                                BidInfo.Pmn(
                                    internalIds,
                                    pmnJson,
                                    pricingValue,
                                    hasAd,
                                    auction,
                                    bidType,
                                    adMarkup,
                                    headers,
                                    ttlMs,
                                    System.currentTimeMillis()
                                )
                            }
                            else -> BidInfo.CooldownOutcome(System.currentTimeMillis())
                        }
                    }
                }

                // An invalid bid fails the auction with the validation message; the ERROR event is
                // sent for every invalid type.
                val validation = bidInfo.validation
                if (!validation.isValid) {
                    sendAuctionEvent(request.placement.id, AuctionEvent.ERROR)
                    // Each bid type has its own failure report; bid types not listed send no
                    // report here.
                    when (bidInfo.bidType) {
                        BidInfo.BidType.PMN -> request.analyticsReporter.reportAuctionPmnResponseFailure(
                            request.placement,
                            request.adUnit,
                            request.mediationRequest,
                            bidInfo,
                            validation.message
                        )
                        BidInfo.BidType.DTX -> request.analyticsReporter.reportAuctionFmpResponseFailure(
                            request.placement,
                            request.adUnit,
                            request.mediationRequest,
                            bidInfo,
                            validation.message,
                            request.fallback
                        )
                        BidInfo.BidType.UNKNOWN -> request.analyticsReporter.reportAuctionInvalidResponse(
                            request.placement,
                            request.adUnit,
                            request.mediationRequest
                        )
                        else -> Unit
                    }
                    request.auctionResult.setException(
                        AuctionFailures.InvalidResponse(validation.message)
                    )
                } else {
                    // Fill time is read once and shared by the TMN, PMN and Marketplace results.
                    val fillTime = request.clockHelper.currentTime // ms
                    sendAuctionEvent(request.placement.id, AuctionEvent.FILL)
                    val finalBidType = bidInfo.bidType

                    // Each valid bid type selects its own result type, and each result keeps both
                    // timestamps and the BidInfo.
                    if (finalBidType == BidInfo.BidType.TMN) {
                        request.analyticsReporter.reportAuctionTmnFillResponse(
                            request.placement,
                            request.adUnit,
                            request.mediationRequest
                        )
                        request.auctionResult.set(
                            TmnFetchResult(
                                bidInfo.getTrackingIds(),
                                request.requestStartTime,
                                fillTime,
                                bidInfo
                            )
                        )
                    } else if (finalBidType == BidInfo.BidType.PMN) {
                        try {
                            val auction = bidInfo.getAuctionJson()
                            val adMarkupPmn = bidInfo.getAdMarkup()
                            val price = bidInfo.getPrice()

                            // Uses the session infos sent with this request, so the ad can refer
                            // to the programmatic networks that took part.
                            val pmnAd = PMNAd.create(
                                adMarkupPmn, auction, price, programmaticNetworkInfos
                            )
                            request.auctionResult.set(
                                PmnAuctionResult(
                                    pmnAd,
                                    request.programmaticNetworks,
                                    request.requestStartTime,
                                    fillTime,
                                    bidInfo
                                )
                            )
                        } catch (parseException: JSONException) {
                            // A JSON problem while reading the bid becomes a ParseFailure; any
                            // other exception becomes a ProgrammaticFailure that carries its
                            // message.
                            request.analyticsReporter.reportAuctionPmnResponseFailure(
                                request.placement,
                                request.adUnit,
                                request.mediationRequest,
                                bidInfo,
                                "There was a problem parsing the json for a programmatic response"
                            )
                            request.auctionResult.setException(AuctionFailures.ParseFailure())
                        } catch (e: Exception) {
                            // A null message is replaced by "" so the report and the failure
                            // always get a string.
                            val errorMessage = e.message ?: ""
                            request.analyticsReporter.reportAuctionPmnResponseFailure(
                                request.placement,
                                request.adUnit,
                                request.mediationRequest,
                                bidInfo,
                                errorMessage
                            )
                            request.auctionResult.setException(
                                AuctionFailures.ProgrammaticFailure(errorMessage)
                            )
                        }
                    } else if (finalBidType == BidInfo.BidType.DTX) {
                        val price = bidInfo.getPrice()

                        // The Marketplace response keeps the raw JSON and headers together with
                        // the parsed price.
                        val auction = MarketplaceAuctionResponse(
                            auctionRequestResponse.response,
                            auctionRequestResponse.headers,
                            price
                        )
                        request.auctionResult.set(
                            MarketplaceAuctionResult(
                                auction, request.requestStartTime, fillTime, bidInfo
                            )
                        )
                    }
                }
            } else {
                // Reached when the body has no keys: the response is reported as invalid and the
                // auction fails with the handler's message, or "" when there is none.
                request.analyticsReporter.reportAuctionInvalidResponse(
                    request.placement, request.adUnit, request.mediationRequest
                )
                request.auctionLogger.debugFormat(
                    "Request finish - returned status code -> %s - empty response",
                    auctionRequestResponse.statusCode
                )

                val errorMessage = responseHandler.errorMessage ?: ""
                request.auctionResult.setException(AuctionFailures.EmptyResponse(errorMessage))
            }
        }

        // Checked independently of the response branch, so the settle calls below return false
        // when the result was already set above.
        if (error != null) {
            if (FutureUtils.isTimeout(error)) {
                request.auctionLogger.debug(
                    "Auction request timed out after " + auctionTimeoutSeconds + " seconds"
                )

                // The timeout's cause is used when present; otherwise a new TimeoutException is
                // built from the error message.
                val timeout = if (error.cause != null) {
                    error.cause as TimeoutException
                } else {
                    TimeoutException(error.message)
                }

                // The timeout is only reported if it settled the auction result.
                if (request.auctionResult.setException(AuctionFailures.Timeout(timeout))) {
                    // The event and the timeout report follow the successful settle, so a late
                    // timeout after a completed result is neither announced nor reported.
                    sendAuctionEvent(request.placement.id, AuctionEvent.TIMEOUT)
                    request.analyticsReporter.reportAuctionTimeout(
                        request.mediationRequest, request.adUnit,
                        auctionTimeoutSeconds, auctionRequestTimeMillis, request.fallback
                    )
                }
            } else {
                request.auctionLogger.debugFormat(
                    "Auction - exception performing the request %s",
                    error.localizedMessage
                )
                // Maps the throwable to an AuctionFailures value; as with the timeout, events and
                // analytics follow only when this failure settles the result.
                val generic = AuctionFailures.fromThrowable(error)

                if (request.auctionResult.setException(generic)) {
                    sendAuctionEvent(request.placement.id, AuctionEvent.ERROR)
                    // The cause is examined first because the error may wrap the exception raised
                    // while handling the response; an error with no cause is examined directly.
                    val cause = error.cause ?: error
                    if (cause is AuctionResponseException) {
                        val statusCode = cause.statusCode
                        val description = cause.message
                        request.analyticsReporter.reportAuctionResponseError(
                            request.placement, request.adUnit, request.mediationRequest,
                            request.requestStartTime, statusCode, description
                                ?: "", request.fallback
                        )
                    } else if (cause is AuctionBodyParseException) {
                        // A body parse failure means the server did answer, so success is reported
                        // with its status code before the response is reported as invalid.
                        val statusCode = cause.statusCode

                        request.analyticsReporter.reportAuctionResponseSuccess(
                            request.mediationRequest, request.adUnit, auctionRequestTimeMillis,
                            statusCode, request.fallback
                        )
                        request.analyticsReporter.reportAuctionInvalidResponse(
                            request.placement, request.adUnit,
                            request.mediationRequest
                        )
                    } else {
                        // For other failures the handler supplies the status code, while the
                        // message comes from the error.
                        request.analyticsReporter.reportAuctionResponseError(
                            request.placement, request.adUnit, request.mediationRequest,
                            request.requestStartTime, responseHandler.statusCode,
                            error.message ?: "", request.fallback
                        )
                    }
                }
            }
        }

        // With neither a response nor an error, a response error is reported, using the handler's
        // status code and message (empty when it has none), and the auction result fails with it.
        if (auctionRequestResponse == null && error == null) {
            val errorMessage = responseHandler.errorMessage ?: ""
            request.analyticsReporter.reportAuctionResponseError(
                request.placement, request.adUnit, request.mediationRequest,
                request.requestStartTime, responseHandler.statusCode,
                errorMessage, request.fallback
            )
            request.auctionResult.setException(AuctionFailures.InvalidResponse(errorMessage))
        }
    }

    /**
     * Combines the model's name and extras with the session's programmatic name, app id and
     * session id. Only the instance id depends on test mode.
     */
    fun buildProgrammaticNetworkInfo(
        networkModel: NetworkModel,
        programmaticSessionInfo: ProgrammaticSessionInfo,
        adapter: NetworkAdapter,
        adType: Constants.AdType
    ): ProgrammaticNetworkInfo {
        /**
         * In test mode, send the PMN instance id provided by the adapter,
         * falling back to the network's instance id
         */
        val instanceId = if (adapter.testModeInfo?.second == true) {
            // A null testModeInfo or a false second value selects the model's instance id, as does
            // a null returned here.
            adapter.provideTestModePmnInstanceId(adType, networkModel.instanceId)
                ?: networkModel.instanceId
        } else {
            networkModel.instanceId
        }

        return ProgrammaticNetworkInfo(
            networkModel.name,
            programmaticSessionInfo.programmaticName,
            programmaticSessionInfo.appId,
            instanceId,
            programmaticSessionInfo.sessionId,
            networkModel.extras
        )
    }

    /**
     * Posted on the event bus by sendAuctionEvent: FILL and NO_FILL from the response path, and
     * ERROR and TIMEOUT from validation and error handling.
     */
    enum class AuctionEvent { FILL, NO_FILL, ERROR, TIMEOUT }

    companion object {
        /**
         * Builds no message when nothing is listening, so auctions without receivers skip the
         * main-thread bus entirely.
         */
        @JvmStatic
        fun sendAuctionEvent(placementId: Int, event: AuctionEvent) {
            // 18 is the event bus id of a finished auction
            if (EventBus.hasReceivers(18)) {
                val message =
                    EventBus.eventBusMainThread.obtainMessage(18)
                // Receivers read the placement from arg1 and the AuctionEvent from obj.
                message.arg1 = placementId
                message.obj = event
                EventBus.eventBusMainThread.sendMessage(message)
            }
        }
    }
}
