/*
 * Runs one ad request for a placement and ad unit, from eligibility checks to a final fill or
 * no-fill result. requestAd does one of three things: it rejects the request at once, reuses a
 * fill from an earlier audit that is still cooling down, or splits the ad unit's networks into
 * buckets and starts a waterfall and a non-traditional fetch side by side. When the waterfall
 * audit future completes, onWaterfallFinished merges in the non-traditional results and runs or
 * skips the auction. onAuctionResponse turns the auction answer into a network-result future, and
 * onAuctionResult either picks the winner or walks the ordered fallbacks in resolveFallback. Each
 * stage hands off through future listeners on executorService, and the outcome is forwarded to the
 * future that requestAd returned, whose listener reports the fill or no-fill.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService

/**
 * Holds every collaborator that one request needs. placement and adUnit are fixed vals, so each
 * instance works on a single placement and ad unit pair, and every stage below reads the same
 * constructor values rather than taking them as parameters.
 */
class PlacementRequest(
    val placement: Placement,
    val adUnit: AdUnitInfo,
    val mediationConfig: MediationConfig,
    val mediationRequest: MediationRequest,
    val clockHelper: Utils.ClockHelper,
    val analyticsReporter: MediationEventReporter,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionsStore,
    val executorService: ScheduledExecutorService,
    val fullscreenAdCloseTimestampTracker: FullscreenAdCloseTimestampTracker,
    val idUtils: IdUtils,
    val trackingIDsUtils: TrackingIdsUtils,
    val privacyStore: AppInfo,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val exchangeFallback: ExchangeFallback,
) {
    /**
     * The returned future ends in one of three ways. It is set directly when the request is
     * rejected. It is replaced by the earlier audit future when a cooled-down fill is reused.
     * Otherwise it is completed later through forwardTo at the end of the async chain.
     * onRequestStarted receives the placement id only when a new waterfall and non-traditional
     * fetch are actually started.
     */
    fun requestAd(
        onRequestStarted: FunctionCallback<Int, Void?>,
        requestedAdType: Constants.AdType,
        placementsHandler: PlacementsHandler
    ): SettableFuture<PlacementRequestResult> {

        // Created first so that the reporting listener is attached before any path below can
        // complete it.
        val externalFuture = SettableFuture.create<PlacementRequestResult>()
        // Wall-clock start of the request in ms. It is passed down to every stage so that the
        // final result spans the whole request, including requests rejected right away.
        val timeStarted = System.currentTimeMillis()
        // Each result set on this future, fill or not, is reported through logPlacementResult on
        // the executor. The cooldown path returns a different future, so a reused fill does not
        // pass through this listener.
        externalFuture.addListener({ result, exception ->
            logPlacementResult(result, exception)
        }, executorService)

        val adType = placement.adType
        // The checks run in order and the first one that fails decides the outcome. For example, a
        // dummy placement logs only the missing-placement message even if it would also be capped.
        val canRequestAd = when {
            placement == Placement.DUMMY_PLACEMENT -> {
                Logger.debug("PlacementRequest - The requested placement does not exist")
                false
            }

            // Placement-level capping is checked against the impressions store before the ad type
            // is even compared.
            placement.isCapped(impressionsStore) -> {
                Logger.debug(
                    "PlacementRequest - Ad fetch not allowed for placement: \"${placement.name}\" - id: \"${placement.id}\""
                )
                false
            }

            // The requested type must equal the placement's own type. For example, asking for a
            // banner on a rewarded placement is rejected here.
            requestedAdType != adType -> {
                Logger.debug(
                    "PlacementRequest - The placement type \"$adType\" does not match the requested ad type \"$requestedAdType\""
                )
                false
            }

            // The empty ad unit object marks a placement with no configured ad units.
            adUnit == AdUnitInfo.EMPTY_AD_UNIT -> {
                Logger.debug("PlacementRequest - There are no ad units configured within the requested placement")
                false
            }

            // Reaching any single capping rule for this ad unit id blocks the fetch. An empty rule
            // list lets it through.
            adUnit.cappingRules.any { it.isReached(adUnit.id, impressionsStore) } -> {
                Logger.debug("PlacementRequest - Ad fetch not allowed for ad unit: \"${adUnit.name}\"")
                false
            }

            else -> true
        }

        if (canRequestAd) {

            val placementType = placement.adType
            val placementId = placement.id

            // Banners and test-suite requests never reuse an earlier fill. They always start a
            // fresh waterfall and auction.
            if (placementType != Constants.AdType.BANNER && !mediationRequest.isTestSuiteRequest) {
                //this is a non-banner request, check if we have a previous fill available
                val future = placementsHandler.getAuditResultFuture(placementId, placementType)
                // A null future means no earlier audit is stored for this placement id and type,
                // so the request goes ahead normally.
                if (future != null) {
                    var result: PlacementRequestResult? = null
                    // Only a completed future is read, so this never blocks. An earlier request
                    // that is unfinished or failed leaves result null, and a new request starts.
                    if (future.isDone) {
                        try {
                            result = future.get()
                        } catch (e: Exception) {
                            Logger.debug("Error getting the result - $e")
                        }
                    }

                    // Check if we should use an existing fill for this request based on its cooldown period
                    if (result != null && result.isFill()) {

                        Logger.debug(
                            String.format(
                                Locale.ENGLISH,
                                "Placement %d for ad type %s has been requested before and has a fill.\n" +
                                        "|Checking for cooldown period...",
                                placementId, placementType
                            )
                        )

                        val now = System.currentTimeMillis()
                        // Defaults to 120 seconds when the ad unit config lacks the key. Here it
                        // is only logged; the expiry compared below comes from the earlier
                        // result's cooldownExpiration.
                        val cooldownSeconds = result.adUnit.config.get("fill_cooldown_time", 120)
                        Logger.debug(
                            "Cooldown time = $cooldownSeconds s",
                            cooldownSeconds.toLong()
                        )

                        //If the cooldown period is still valid, return existing FILL
                        if (now <= result.cooldownExpiration.value) {
                            Logger.debug("Cooldown period is still valid - returning existing fill.")

                            // Age is measured from when the earlier request finished. For example,
                            // finishing at 10_000 ms and being reused at 25_000 ms gives an age of
                            // 15_000.
                            val age = System.currentTimeMillis() - result.timeFinishedAt
                            val event = analyticsReporter.withPlacement(
                                analyticsReporter.eventFactory.create(EventType.FILL_COOLDOWN),
                                result.placement.adType,
                                result.placement.id
                            )
                            // The cooldown event carries the earlier result's request details, its
                            // age and the configured cooldown in seconds as a Long.
                            MediationEventReporter.addPlacementRequestDetails(event, result)
                            event.customParams["age"] = age
                            event.customParams["fill_cooldown_time"] =
                                result.adUnit.config.get("fill_cooldown_time", 120).toLong()
                            event.sessionData = analyticsReporter.sessionProvider.getSessionData()
                            analyticsReporter.eventSender.send(event, false)

                            // Returns the earlier audit future itself. The caller gets the cached
                            // fill, and no waterfall, auction or onRequestStarted call happens.
                            return future
                        } else {
                            Logger.debug("Cooldown period has expired - proceeding with the request.")
                            // After expiry the stored ad close timestamp for this placement is
                            // dropped before the new request starts.
                            fullscreenAdCloseTimestampTracker.adClosedTimestamps.remove(placementId)
                        }
                    }
                }
            }

            // From here a new request runs. The exchange fallback is notified before any network
            // is requested, and only then does the caller's callback get the placement id.
            exchangeFallback.onAuctionStarted()
            onRequestStarted.apply(placementId)

            //separate networks based on their type
            val networksPerType =
                adUnit.networks.groupBy {
                    // Each network lands in exactly one bucket: programmatic when its adapter is a
                    // ProgrammaticNetworkAdapter, UNSUPPORTED_PROGRAMMATIC when it is programmatic
                    // without one, NON_TRADITIONAL for type 4, and TRADITIONAL for everything
                    // else.
                    when {
                        it.isProgrammatic() -> {
                            if (adapterPool.getAdapter(
                                    it.name, false
                                ) is ProgrammaticNetworkAdapter
                            ) {
                                NetworkType.PROGRAMMATIC
                            } else {
                                Logger.debug(
                                    String.format(
                                        "Programmatic implementation for \"%s\" missing - filtering it from the programmatic bucket...",
                                        it.name
                                    )
                                )
                                NetworkType.UNSUPPORTED_PROGRAMMATIC
                            }
                        }

                        it.type == 4 -> NetworkType.NON_TRADITIONAL
                        else -> NetworkType.TRADITIONAL
                    }
                }

            // Only the traditional bucket enters the waterfall. A bucket with no networks is
            // absent from the groupBy map, so it is replaced by an empty list rather than null.
            val waterfallRequest =
                WaterfallRequest(
                    WaterfallRequest.Builder(
                        placement,
                        adapterPool,
                        impressionsStore,
                        screenUtils,
                        networksPerType[NetworkType.TRADITIONAL] ?: emptyList(),
                        analyticsReporter,
                        fetchResultFactory,
                    ).apply {
                        // tta is configured in seconds and converted to ms. For example, the
                        // default 60 gives an audit timeout of 60_000.
                        auditTimeoutMs = adUnit.config.get("tta", 60) * 1_000
                        // Qualified with this@PlacementRequest because inside apply the bare names
                        // would resolve to the builder's own properties.
                        mediationRequest = this@PlacementRequest.mediationRequest
                        clockHelper = this@PlacementRequest.clockHelper
                    }
                )

            // Built from the type-4 bucket only. Its pendingFetches, results and resultsCollected
            // flag are read back in collectNonTraditionalResults once the waterfall ends.
            val nonTraditional = NonTraditionalNetworksRequest(
                mediationRequest,
                placement,
                networksPerType[NetworkType.NON_TRADITIONAL] ?: emptyList(),
                adapterPool,
                impressionsStore,
                screenUtils,
                fetchResultFactory,
                analyticsReporter,
                clockHelper,
                executorService
            )

            Logger.debug {
                describeWaterfallRequest(this, waterfallRequest, networksPerType)
            }

            // The non-traditional fetches start before the waterfall but are never awaited. They
            // are inspected when the waterfall audit finishes, and any still pending at that
            // moment count as timeouts.
            nonTraditional.makeRequest()
            waterfallRequest.start()

            // The waterfall's audit future is the single trigger for every later stage.
            val auditResultFuture = waterfallRequest.waterfallAuditFuture

            // Adapts the audit future's (list, error) pair to onWaterfallFinished, carrying this
            // call's start time, buckets and external future.
            val checkNonTraditionalResults =
                { list: List<NetworkResult>?, e: Throwable? ->
                    onWaterfallFinished(
                        nonTraditional, timeStarted, networksPerType, externalFuture, list, e
                    )
                }

            // Continues on executorService once the waterfall audit completes. It receives a list
            // on success, or a null list plus an error on failure.
            auditResultFuture.addListener(
                checkNonTraditionalResults,
                executorService
            )
        } else {

            // A rejected request completes at once with a result built only from the placement, ad
            // unit, mediation request and the two times.
            val now = System.currentTimeMillis()
            externalFuture.set(
                PlacementRequestResult(
                    placement,
                    adUnit,
                    mediationRequest,
                    timeStarted,
                    now
                )
            )
        }

        return externalFuture
    }

    /**
     * Merges the waterfall's network results with the non-traditional ones into one audit.
     * Successful results sort first and each group sorts by descending pricing value, so the first
     * success is the winner. A null list, meaning the waterfall failed, is treated as empty and
     * logged as an error, so non-traditional fills can still win.
     */
    fun collectNonTraditionalResults(
        nonTraditional: NonTraditionalNetworksRequest,
        list: List<NetworkResult>?,
        timeStarted: Long,
        e: Throwable?
    ): WaterfallAuditResult {

        // Taken before the gathering loop, so the audit's finish time excludes the time spent
        // collecting non-traditional results.
        val now = System.currentTimeMillis()

        // the non traditional fetch results are gathered only once
        if (nonTraditional.resultsCollected.compareAndSet(false, true)) {
            // Results are built in a local list and appended in one addAll after the loop.
            val results = ArrayList<NetworkResult>()
            for ((networkModel, pendingFetch) in nonTraditional.pendingFetches) {
                val pool = nonTraditional.adapterPool
                // The pool is locked only for the lookup. A network whose adapter is missing or
                // not a NonTraditionalNetworkAdapter yields null and is left out of the results.
                val adapter = synchronized(pool) {
                    pool.getAdapter(networkModel.name, true)
                } as? NonTraditionalNetworkAdapter

                val networkResult = if (adapter != null) {
                    val checkedAt = System.currentTimeMillis()
                    Logger.debug(
                        "NonTraditionalNetworksRequest - checking fetch result for ${networkModel.name}" +
                                " instance id ${networkModel.instanceId}"
                    )
                    // Starts as the factory's timeout result, so a fetch still running at this
                    // moment is recorded as a timeout. A fetch that completed with an exception
                    // also keeps this value after the debug log.
                    var fetchResult = nonTraditional.fetchResultFactory.timeout
                    val fetchFuture = pendingFetch.future
                    if (fetchFuture.isDone) {
                        try {
                            fetchResult = fetchFuture.get()
                        } catch (e1: Exception) {
                            Logger.debug("NonTraditionalNetworksRequest - error when getting the fetch result - $e1")
                        }
                    }

                    if (fetchResult.fetchFailure?.errorType == RequestFailure.TIMEOUT) {
                        // Latency runs from the fetch start to this check. For example, a fetch
                        // started at 1_000 and checked at 4_500 gives 3_500 ms.
                        val latency = checkedAt - pendingFetch.startedAt
                        nonTraditional.analyticsReporter.reportNonTraditionalTimeout(
                            nonTraditional.mediationRequest,
                            networkModel,
                            latency,
                            pendingFetch.details
                        )
                    }

                    // A null prediction or price from the adapter becomes 0.0. Such a result then
                    // sorts below any positively priced result with the same success state.
                    val predictedEcpm =
                        adapter.getPredictedEcpm(networkModel.adType, networkModel.instanceId) ?: 0.0
                    val pricingValue =
                        adapter.getPricingValue(networkModel.adType, networkModel.instanceId) ?: 0.0

                    // Only when FetchOutcomes.from maps the fetch result to an outcome is the
                    // network notified, together with its pricing value.
                    FetchOutcomes.from(fetchResult)?.let {
                        NonTraditionalNetworksRequest.notifyResult(networkModel, it, pricingValue)
                    }

                    val requestId = nonTraditional.mediationRequest.requestId
                    // The predicted eCPM is used as the cpm and also as both extra instance data
                    // values.
                    NetworkResult.Builder(fetchResult, networkModel, adapter, requestId)
                        .setPricingValue(pricingValue)
                        .setCpm(predictedEcpm)
                        .setExtraInstanceData(
                            mapOf(
                                "predicted_ecpm" to predictedEcpm,
                                "ecpm_override" to predictedEcpm
                            )
                        )
                        .setDemandSource(adapter.marketingName)
                        .build()
                } else {
                    null
                }

                if (networkResult != null) {
                    results.add(networkResult)
                }
            }
            // Stored on the request object, so a later call that the flag blocks from gathering
            // still merges the same non-traditional results.
            nonTraditional.results.addAll(results)
        }

        // Example: successes priced 2.0 and 5.0 plus a failure priced 9.0 sort as 5.0, 2.0, then
        // 9.0. Failures are also ordered among themselves by descending price.
        val completeResults =
            (list ?: emptyList())
                .plus(nonTraditional.results)
                .sortedWith { resultA, resultB ->

                    val isSuccessA = resultA.fetchResult.isSuccess
                    val isSuccessB = resultB.fetchResult.isSuccess

                    when {
                        // Put successful results first (higher priority)
                        isSuccessA && !isSuccessB -> -1
                        // Put failed results last (lower priority)
                        !isSuccessA && isSuccessB -> 1
                        // Higher pricing has higher priority (descending order)
                        else -> resultB.pricingValue.compareTo(resultA.pricingValue)
                    }
                }

        // Because successes sort first, this is the highest-priced success, or null when nothing
        // filled.
        val result = completeResults.firstOrNull { it.fetchResult.isSuccess }
        val auditResult = WaterfallAuditResult(
            placement,
            adUnit,
            mediationRequest,
            result,
            timeStarted,
            now,
            completeResults
        )

        // A null list means the waterfall audit future failed, and e carries its cause.
        if (list == null) {
            Logger.error("PlacementRequest - Error while evaluating the networks within the waterfall", e)
        }
        Logger.debug {
            describeAuditResult(auditResult)
        }

        return auditResult
    }

    /**
     * Runs on the executor after the waterfall audit. It builds the merged audit, then gets an
     * auction response future from one of two sources. With no auction URL the future is already
     * completed with NoAuctionResponse. Otherwise it comes from an AuctionAgent that receives the
     * programmatic bucket. Either way the response continues in onAuctionResponse.
     */
    private fun onWaterfallFinished(
        nonTraditional: NonTraditionalNetworksRequest,
        timeStartedAt: Long,
        networksPerType: Map<NetworkType, List<NetworkModel>>,
        placementRequestFuture: SettableFuture<PlacementRequestResult>,
        list: List<NetworkResult>?,
        e: Throwable?
    ) {
        val auditResult = collectNonTraditionalResults(nonTraditional, list, timeStartedAt, e)
        // May be null when no network fell into the programmatic bucket; the agent then receives
        // an empty list.
        val programmaticNetworks = networksPerType[NetworkType.PROGRAMMATIC]

        val auctionResponseFuture = if (adUnit.auctionUrl.isEmpty()) {
            Logger.debug("PlacementRequest - Cannot run auction - returning mediation result right away")
            // The same timestamp is used for start and finish, since no auction request is made.
            val timestamp = System.currentTimeMillis()
            SettableFuture.create<AuctionResponse>().apply {
                set(NoAuctionResponse(timestamp, timestamp))
            }
        } else {
            // Handed to the agent as its result future; this method only listens on it.
            val auctionFuture = SettableFuture.create<AuctionResponse>()
            val auctionAgent = AuctionAgent(
                mediationRequest,
                programmaticNetworks ?: emptyList(),
                placement,
                adUnit,
                mediationConfig.exchangeData,
                adapterPool,
                executorService,
                clockHelper,
                idUtils,
                analyticsReporter,
                false,
                false,
                null,
                auctionFuture
            )
            Logger.debug(
                "PlacementRequest - AuctionAgent ($auctionAgent)  created for placement - ${placement.name}" +
                        "(id: ${placement.id})"
            )
            val sdkConfiguration = mediationConfig.sdkConfiguration
            val adTypeConfig = AdTypeConfigs.forAdType(placement.adType, sdkConfiguration)
            // The auction timeout comes from the ad unit config with a default of 5. The merged
            // audit is passed along, and disable_marketplace comes from the ad type's SDK
            // configuration with a default of false.
            auctionAgent.runAuction(
                adUnit.auctionUrl,
                adUnit.config.get("auction_request_timeout", 5),
                auditResult,
                adTypeConfig.get("disable_marketplace", false),
                userSessionTracker,
                trackingIDsUtils,
                privacyStore
            )
        }

        // Every response kind, including a failed auction, continues in onAuctionResponse on the
        // executor.
        auctionResponseFuture.addListener({ auctionResponse, error ->
            onAuctionResponse(auditResult, timeStartedAt, placementRequestFuture, auctionResponse, error)
        }, executorService)
    }

    /**
     * Maps each kind of auction response to a future of the network result to use. That future is
     * completed here or by an AuctionProcessor load. A waterfall response reuses the audit winner,
     * and programmatic and marketplace responses load through AuctionProcessor. No-fill,
     * no-auction and unknown responses fail the future with a matching error, which
     * onAuctionResult later turns into a fallback reason.
     */
    private fun onAuctionResponse(
        auditResult: WaterfallAuditResult,
        timeStartedAt: Long,
        placementRequestFuture: SettableFuture<PlacementRequestResult>,
        auctionResponse: AuctionResponse?,
        e: Throwable?
    ) {
        val networkResultFuture: SettableFuture<NetworkResult> = when (auctionResponse) {
            is WaterfallAuctionResponse -> SettableFuture.create<NetworkResult>().apply {
                // A waterfall-type auction answer means the waterfall winner is served as is.
                val waterfallWinner = auditResult.winner
                if (waterfallWinner != null) {
                    set(waterfallWinner)
                } else {
                    // A waterfall answer with no audit winner fails with NoTmnFill, which sends
                    // onAuctionResult into the fallback path.
                    setException(FetchErrors.NoTmnFill())
                }
            }

            is ProgrammaticAuctionResponse -> AuctionProcessor(
                placement,
                adUnit,
                mediationRequest,
                adapterPool,
                screenUtils,
                fetchResultFactory,
                analyticsReporter,
                clockHelper,
                executorService,
                false,
                DescriptorLogger("AuctionAgent", this, AdLogMessageFormatter(this))
            ).loadProgrammatic(auctionResponse)

            is MarketplaceAuctionResult -> {
                // Marketplace results are loaded unless the ad type disables the marketplace. The
                // flag is read again here from the SDK configuration instead of being carried over
                // from onWaterfallFinished.
                val sdkConfiguration = mediationConfig.sdkConfiguration
                if (!AdTypeConfigs.forAdType(placement.adType, sdkConfiguration)
                        .get("disable_marketplace", false)
                ) {
                    AuctionProcessor(
                        placement,
                        adUnit,
                        mediationRequest,
                        adapterPool,
                        screenUtils,
                        fetchResultFactory,
                        analyticsReporter,
                        clockHelper,
                        executorService,
                        false,
                        DescriptorLogger("AuctionAgent", this, AdDescriptionFormatter(this))
                    ).loadMarketplace(auctionResponse)
                } else {
                    // When the marketplace is disabled, a failure event with the request and ad
                    // unit data is sent and the future fails with MarketplaceDisabled.
                    val event = analyticsReporter.withPlacement(
                        analyticsReporter.eventFactory.create(EventType.AUCTION_FAILURE_MARKETPLACE_DISABLED),
                        placement.adType,
                        placement.id
                    )
                    event.mediationRequestData = MediationEventReporter.toRequestData(mediationRequest)
                    event.adUnitData = AdUnitDetails(adUnit.id)
                    event.sessionData = analyticsReporter.sessionProvider.getSessionData()
                    analyticsReporter.eventSender.send(event, false)
                    SettableFuture.create<NetworkResult>().apply {
                        setException(FetchErrors.MarketplaceDisabled())
                    }
                }
            }

            is NoFillAuctionResponse -> SettableFuture.create<NetworkResult>().apply {
                // A no-fill answer becomes a NoFill error, which still leaves the fallbacks to
                // try.
                setException(FetchErrors.NoFill())
            }

            is NoAuctionResponse -> SettableFuture.create<NetworkResult>().apply {
                // Reached when onWaterfallFinished found an empty auction URL and skipped the
                // auction.
                setException(FetchErrors.GenericError(Exception("No auction run - there was no url")))
            }

            else -> SettableFuture.create<NetworkResult>().apply {
                // Any other response lands here, including null when the auction future failed.
                // That error is passed through, or a generic one when there is none.
                if (e != null) {
                    val message = e.localizedMessage ?: "Unknown error"
                    Logger.debug("PlacementRequest - Auction failed - $message")
                    setException(e)
                } else {
                    setException(FetchErrors.GenericError(Exception("Unknown error")))
                }
            }
        }

        // Success or failure, the network result continues in onAuctionResult on the executor.
        networkResultFuture.addListener({ networkResult, error ->
            onAuctionResult(timeStartedAt, auditResult, auctionResponse, placementRequestFuture, networkResult, error)
        }, executorService)
    }

    /**
     * Decides the final result. A successful network result wins, with source WATERFALL or
     * AUCTION. Failing that, a waterfall-type response falls back to the audit winner if one
     * exists. Test-suite requests with no winner complete without fallback. In every other case
     * the error picks a fallback reason and resolveFallback tries the fallbacks in the ad unit's
     * order.
     */
    private fun onAuctionResult(
        timeStartedAt: Long,
        auditResult: WaterfallAuditResult,
        auctionResponse: AuctionResponse?,
        placementRequestFuture: SettableFuture<PlacementRequestResult>,
        networkResult: NetworkResult?,
        e: Throwable?
    ) {
        // Finish time for the direct outcomes; the fallback branch uses the later time set by
        // resolveFallback.
        val timeFinishedAt = System.currentTimeMillis()

        val auctionSourceResult =
            // If we have a fill that wins the auction, fill and handle as a normal pipeline.
            if (networkResult != null && networkResult.fetchResult.isSuccess) {
                PlacementRequestResult(
                    placement,
                    adUnit,
                    mediationRequest,
                    timeStartedAt,
                    timeFinishedAt,
                    auditResult,
                    auctionResponse,
                    exchangeFallback,
                    networkResult,
                    if (auctionResponse is WaterfallAuctionResponse) {
                        PlacementRequestResult.Source.WATERFALL
                    } else {
                        PlacementRequestResult.Source.AUCTION
                    }
                )
            } else if (auctionResponse is WaterfallAuctionResponse) {
                // Reached when a waterfall-type response came with no successful network result.
                // The audit winner is used if one exists, and otherwise the request continues to
                // the test-suite or fallback checks.
                val waterfallWinner = auditResult.winner
                if (waterfallWinner != null) {
                    PlacementRequestResult(
                        placement,
                        adUnit,
                        mediationRequest,
                        timeStartedAt,
                        timeFinishedAt,
                        auditResult,
                        auctionResponse,
                        exchangeFallback,
                        waterfallWinner,
                        PlacementRequestResult.Source.WATERFALL
                    )
                } else {
                    Logger.debug("PlacementRequest - The auction returned a TMN fill but there's none available")
                    null
                }
            } else {
                null
            }

        // A direct winner skips every fallback.
        val resultFuture = if (auctionSourceResult != null) {
            SettableFuture.create<PlacementRequestResult>().apply {
                set(auctionSourceResult)
            }
        } else if (mediationRequest.isTestSuiteRequest) {
            // Test-suite requests never fall back. They complete with the audit and auction
            // response but without a winner argument.
            SettableFuture.create<PlacementRequestResult>().apply {
                set(
                    PlacementRequestResult(
                        placement,
                        adUnit,
                        mediationRequest,
                        timeStartedAt,
                        timeFinishedAt,
                        auditResult,
                        auctionResponse,
                        exchangeFallback
                    )
                )
            }
        } else {
            //If auction wasn't a fill or resulted inconclusive, we fall back.
            val error = when {
                // A failed network result is mapped to a specific error for fallback reporting.
                // The exchange's network (type 3) is reported as an exchange failure and all others
                // as a TMN failure; with no network result, the auction's exception is used.
                networkResult != null && !networkResult.fetchResult.isSuccess -> {
                    // The failure message defaults to "Unknown error" when the fetch result
                    // carries no failure or message.
                    val message = networkResult.fetchResult.fetchFailure?.message ?: "Unknown error"
                    if (networkResult.networkModel.type == 3)
                        FetchErrors.ExchangeFailure(message)
                    else
                        FetchErrors.TmnFailure(message)
                }

                else -> e
            }

            // The chosen error, which is null when there was neither a failed network result nor
            // an exception, is converted here. Its reason is passed to every fallback step.
            val fetchError = FetchErrors.from(error)

            // the order of the fallbacks depends on the ad unit's fallback mode
            val fallbackOrder = if (placement.adType != Constants.AdType.BANNER) {
                // Ordinal 0 tries the waterfall then the exchange, 1 the exchange then the
                // waterfall, 2 tries no fallback, and 3 decides by price. Any other ordinal
                // throws.
                when (adUnit.fallbackMode.ordinal) {
                    0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                    1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                    2 -> emptyList()
                    3 -> {
                        val exchangePrice = exchangeFallback.getFallbackPrice()
                        if (exchangePrice != null) {
                            // The exchange goes first when its price is at least the audit
                            // winner's pricing value, and a missing winner counts as 0.0. For
                            // example, exchange 1.5 against winner 1.2 gives 0.3, which is not
                            // negative, so the exchange goes first; 1.0 against 1.2 puts the
                            // waterfall first.
                            if (exchangePrice.toDouble() - (auditResult.winner?.pricingValue ?: 0.0) >= 0.0) {
                                listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                            } else {
                                listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                            }
                        } else {
                            // Without an exchange price, only the waterfall fallback is tried.
                            listOf(FallbackMode.WATERFALL)
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                // Banners only ever fall back to the waterfall, whatever the fallback mode.
                listOf(FallbackMode.WATERFALL)
            }

            // A waterfall step after the first position becomes WATERFALL_AFTER_EXCHANGE, so
            // [EXCHANGE, WATERFALL] turns into [EXCHANGE, WATERFALL_AFTER_EXCHANGE]. A waterfall
            // step in first position keeps its mode.
            val fallbackModes = fallbackOrder.mapIndexed { index, mode ->
                if (index > 0 && mode == FallbackMode.WATERFALL) FallbackMode.WATERFALL_AFTER_EXCHANGE else mode
            }

            val fallbackResult = resolveFallback(fallbackModes, auditResult, exchangeFallback, fetchError.reason)

            // Read after resolveFallback has run, so the state reflects any exchange attempt made
            // during the fallbacks.
            val exchangeNotLoaded = exchangeFallback.getState() == FillResult.State.NOT_LOADED
            // DTX_FALLBACK is recorded as a separate fallback source only when the exchange was in
            // the order, is still NOT_LOADED and no fallback won. logPlacementResult then reports
            // that name on the no-fill event.
            val fallbackSource =
                if (fallbackModes.contains(FallbackMode.EXCHANGE) && exchangeNotLoaded && fallbackResult.winner == null) {
                    PlacementRequestResult.Source.DTX_FALLBACK
                } else {
                    null
                }

            SettableFuture.create<PlacementRequestResult>().apply {
                set(
                    PlacementRequestResult(
                        placement,
                        adUnit,
                        mediationRequest,
                        timeStartedAt,
                        fallbackResult.timeFinishedAt,
                        auditResult,
                        // A no-fill keeps what the auction answered; a fallback winner brings its own answer or none.
                        fallbackResult.auctionResponse ?: auctionResponse.takeIf { fallbackResult.winner == null },
                        exchangeFallback,
                        fallbackResult.winner,
                        fallbackResult.source,
                        fallbackSource
                    )
                )
            }
        }

        // Completes the caller's future from this already-set one on the executor, which fires the
        // reporting listener added in requestAd.
        resultFuture.forwardTo(placementRequestFuture, executorService)
    }

    /**
     * Sends one fill or one no-fill analytics event for each completed placement result; a null
     * result, as from a failed future, sends nothing. Both kinds of event carry latency from the
     * mediation request start, the tta setting, the fast-first-request flag and, for non-banners,
     * the time since the last ad close.
     */
    private fun logPlacementResult(result: PlacementRequestResult?, exception: Throwable?) {
        result ?: return

        if (result.isFill()) {
            val now = System.currentTimeMillis()
            // Measured from the mediation request's own start time, not from the timeStarted of
            // this PlacementRequest.
            val latency = now - result.mediationRequest.timeStartedAt
            val event = analyticsReporter.withPlacement(
                analyticsReporter.eventFactory.create(EventType.AD_REQUEST_FILL),
                result.placement.adType,
                result.placement.id
            )
            MediationEventReporter.addPlacementRequestDetails(event, result)
            event.instanceData = MediationEventReporter.toInstanceData(result.fillInstance())
            event.sessionData = analyticsReporter.sessionProvider.getSessionData()
            event.customParams["latency"] = latency
            event.customParams["tta"] = result.adUnit.config.get("tta", 60)
            if (result.placement.adType != Constants.AdType.BANNER) {
                // remove both reads and clears the close timestamp, so each stored close is
                // reported once. The sentinel -123 reports 0, any other value reports the ms
                // elapsed (closed at 8_000 with now at 11_000 gives 3_000), and no entry reports
                // null.
                val closedAt =
                    analyticsReporter.fullscreenAdCloseTimestampTracker.adClosedTimestamps.remove(result.placement.id)
                event.customParams["time_since_ad_closed"] =
                    closedAt?.let { if (it == -123L) 0L else now - it }
            }
            event.customParams["fast_first_request"] = result.mediationRequest.isFastFirstRequest
            // Fill events get the fallback flags only when a winner source is set, and an empty
            // fallback name is sent as null.
            result.winnerSource?.let { source ->
                event.customParams["fallback"] = source.isFallback
                event.customParams["fallback_name"] = source.fallbackName.takeIf { it.isNotEmpty() }
            }
            analyticsReporter.eventSender.send(event, false)
        } else {
            val now = System.currentTimeMillis()
            val latency = now - result.mediationRequest.timeStartedAt
            val event = analyticsReporter.withPlacement(
                analyticsReporter.eventFactory.create(EventType.AD_REQUEST_NO_FILL),
                result.placement.adType,
                result.placement.id
            )
            MediationEventReporter.addPlacementRequestDetails(event, result)
            event.sessionData = analyticsReporter.sessionProvider.getSessionData()
            event.customParams["latency"] = latency
            event.customParams["tta"] = result.adUnit.config.get("tta", 60)
            if (result.placement.adType != Constants.AdType.BANNER) {
                val closedAt =
                    analyticsReporter.fullscreenAdCloseTimestampTracker.adClosedTimestamps.remove(result.placement.id)
                event.customParams["time_since_ad_closed"] =
                    closedAt?.let { if (it == -123L) 0L else now - it }
            }
            event.customParams["fast_first_request"] = result.mediationRequest.isFastFirstRequest
            // The winner source's name is preferred, then the separate fallback source's, such as
            // the DTX_FALLBACK set in onAuctionResult when nothing won. fallback is true only when
            // one of them has a non-empty name.
            val fallbackName = result.winnerSource?.fallbackName?.takeIf { it.isNotEmpty() }
                ?: result.fallbackSource?.fallbackName?.takeIf { it.isNotEmpty() }
            event.customParams["fallback"] = fallbackName != null
            event.customParams["fallback_name"] = fallbackName
            analyticsReporter.eventSender.send(event, false)
        }

        Logger.debug {
            describePlacementResult(result)
        }
    }

    companion object {

        /**
         * Builds the debug report for an audit: the mediation request section, then one section
         * per network result, or a single None section when the audit holds no results.
         */
        private fun describeAuditResult(waterfallAuditResult: WaterfallAuditResult): String {
            val placement = waterfallAuditResult.placement

            val tag =
                "Requested placement - ${placement.name} (id: ${placement.id}) with " +
                        "ad type - ${placement.adType}"

            val results = waterfallAuditResult.networkResults.takeIf { it.isNotEmpty() }

            val waterfallResults =
                results
                    ?.map { auditResult ->
                        DebugFormatter.networkResultSection(auditResult)
                    }?.let { sections ->
                        DebugFormatter.Section("Waterfall results", sections)
                            .format()
                    } ?: DebugFormatter.Section(
                    "Waterfall results", listOf(
                        DebugFormatter.Section(
                            "None",
                            emptyList()
                        )
                    )
                ).format()

            // Parts are joined with "\n|", and trimMargin strips each line's leading whitespace up
            // to the "|" so the nested sections line up.
            val details =
                (DebugFormatter.mediationRequestSection(waterfallAuditResult.mediationRequest).format() +
                        "\n|\n|" + waterfallResults).trimMargin()

            val output = DebugFormatter.formatReport(tag, details)

            return "\n\n$output"
        }

        /**
         * Builds the debug report for a final result: request details, fallback mode, total time,
         * the winner or a no-fill line, detailed timings and the ad unit's auction URL.
         */
        private fun describePlacementResult(
            result: PlacementRequestResult,
        ): String {
            val placement = result.placement

            val tag =
                "Requested placement - ${placement.name} (id: ${placement.id}) with " +
                        "ad type - ${placement.adType}"

            // winner section
            val source = result.winner
            // The winner section shows the network result and the name of its source. Without a
            // winner the text reads "No fill for this request".
            val fetchResultSection = source?.let { networkResult ->
                val adapterSection = DebugFormatter.networkResultSection(networkResult)
                val auctionSection =
                    DebugFormatter.Section("Source - ${result.winnerSource?.name}", emptyList())
                DebugFormatter.Section("Winner", listOf(adapterSection, auctionSection))
                    .format()
            } ?: "No fill for this request"

            // placement info
            val mediationRequest = result.mediationRequest
            val adUnit = result.adUnit
            // The empty ad unit prints "No URL found" instead of an auction URL.
            val adUnitUrlSection = "Fyber Marketplace URL:${adUnit
                .takeIf { it != AdUnitInfo.EMPTY_AD_UNIT }
                ?.let { "\n\t${it.auctionUrl}" }
                ?: "\n\tNo URL found"
            }"

            val waterfallAuditResult = result.waterfallAuditResult
            // A missing audit, auction response or exchange fallback response leaves its timing
            // null, and listOfNotNull below drops it.
            val waterfallExecTime = waterfallAuditResult?.let {
                DebugFormatter.timingSection("Waterfall times", it.waterfallTimeStartedAt, it.waterfallTimeFinishedAt)
            }
            val auctionExecTime = result.auctionResponse?.let {
                DebugFormatter.timingSection("Auction request times", it.requestStartedAt, it.requestFinishedAt)
            }
            // Times the exchange fallback's own auction, separate from the main auction timed
            // above.
            val fallbackAuctionExecTime = result.exchangeFallback?.getAuctionResponse()?.let {
                DebugFormatter.timingSection("Fallback auction request times", it.requestStartedAt, it.requestFinishedAt)
            }

            val fallbackSection =
                DebugFormatter.Section(
                    "Fallback mode",
                    listOf(DebugFormatter.Section(result.adUnit.fallbackMode.name, emptyList()))
                )

            val execTimeSection = DebugFormatter.Section(
                "Detailed timings",
                listOfNotNull(
                    waterfallExecTime,
                    auctionExecTime,
                    fallbackAuctionExecTime,
                )
            )

            val totalExecTime = DebugFormatter.timingSection(
                "Total Request time",
                result.timeStartedAt,
                result.timeFinishedAt
            )

            val details = ("${DebugFormatter.mediationRequestSection(mediationRequest).format()}\n|" +
                    "${fallbackSection.format()}\n|" +
                    "${totalExecTime.format()}\n|" +
                    "$fetchResultSection\n|\n|" +
                    "${execTimeSection.format()}\n|\n|" +
                    adUnitUrlSection).trimMargin()

            return "\n\n${DebugFormatter.formatReport(tag, details)}"
        }

        /**
         * Builds the debug report written when a new request starts. It lists the traditional
         * waterfall networks with their instance id, pricing value and any fetch result, then the
         * non-traditional and programmatic buckets, then the ad unit's auction URL.
         */
        private fun describeWaterfallRequest(
            request: PlacementRequest,
            waterfallRequest: WaterfallRequest,
            networksPerType: Map<NetworkType, List<NetworkModel>>
        ): String {
            val placement = request.placement
            val adUnit = request.adUnit

            val nonTraditionalNetworks = networksPerType[NetworkType.NON_TRADITIONAL]
            val programmaticNetworks = networksPerType[NetworkType.PROGRAMMATIC]

            val tag =
                "Requested placement - ${placement.name} (id: ${placement.id}) with " +
                        "ad type - ${placement.adType}"

            // Each waterfall entry is turned into a section through the local helper below. An
            // empty waterfall shows a single None section instead.
            val details =
                "${
                    DebugFormatter.mediationRequestSection(waterfallRequest.mediationRequest).format()
                }\n|\n|" +
                        DebugFormatter.Section(
                            "Waterfall Mediation Networks",
                            waterfallRequest.traditionalNetworks
                                .takeIf { it.isNotEmpty() }
                                ?.map { result ->

                                //adapted for debug panel
                                fun displayWaterfallResultInfo(model: NetworkModel) =
                                    DebugFormatter.Section(
                                        "Network name: ${model.name}", run {
                                            mutableListOf(
                                                DebugFormatter.Section(
                                                    "instance id: ${model.instanceId}", emptyList()
                                                ),
                                                DebugFormatter.Section(
                                                    "pricing value: ${
                                                        model.pricingValue
                                                    }", emptyList()
                                                ),
                                            ).apply {
                                                val fetchFailure =
                                                    result.fetchResult.fetchFailure
                                                // networks that were never requested have no fetch result to show
                                                if (result.fetchResult.isSuccess || fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED) {
                                                    // A successful fetch prints "Fill"; any other shown
                                                    // result prints the fetch failure's string form.
                                                    val fetchResult =
                                                        if (result.fetchResult.isSuccess) "Fill" else result.fetchResult.fetchFailure.toString()
                                                    DebugFormatter.Section(
                                                        "fetch result: $fetchResult",
                                                        emptyList()
                                                    ).let {
                                                        add(it)
                                                    }
                                                }
                                            }
                                        }
                                    )
                                displayWaterfallResultInfo(result.networkModel)
                            } ?: listOf(
                                DebugFormatter.Section(
                                    "None",
                                    emptyList()
                                )
                            )
                        ).format() +
                        "\n|" +
                        ReportFormatter.formatNetworks(
                            "Non traditional Networks",
                            nonTraditionalNetworks,
                            false
                        ) +
                        "\n|" +
                        ReportFormatter.formatNetworks(
                            "Programmatic Networks",
                            programmaticNetworks,
                            true
                        ) +
                        "\n|\n|" +
                        "Fyber Marketplace URL:${adUnit
                            .takeIf { it != AdUnitInfo.EMPTY_AD_UNIT }
                            ?.let { "\n\t${it.auctionUrl}" }
                            ?: "\n\tNo URL found"}"

            // Starts with a space and one newline, unlike the blank-line prefix of the other two
            // reports.
            return " \n${DebugFormatter.formatReport(tag, details.trimMargin())}"
        }
    }

    /**
     * Tries the fallback modes in order and returns the first winner, recursing on the rest of the
     * list after each step that finds none. An empty list returns a result with no winner, source
     * or auction response, timed at that moment. Exchange steps need canFallbackToExchange and a
     * successful exchange result; waterfall steps need canFallbackToMediation and a successful
     * audit winner.
     */
    fun resolveFallback(
        remaining: List<FallbackMode>,
        auditResult: WaterfallAuditResult,
        exchangeFallbackController: ExchangeFallback,
        reason: FallbackReason
    ): FallbackResult {
        val next = remaining.firstOrNull()
            ?: return FallbackResult(
                timeFinishedAt = System.currentTimeMillis(),
                winner = null,
                source = null,
                auctionResponse = null
            )

        val winner = when (next) {
            FallbackMode.EXCHANGE -> {
                val hasFallbackMarkup = exchangeFallbackController.hasFallbackMarkup()
                // When the exchange fallback is not allowed, the step is logged and skipped.
                // hasFallbackMarkup only changes the wording of that log.
                if (placement.canFallbackToExchange()) {
                    // ExchangeResultHandler receives this request and the fallback reason. A null
                    // or failed exchange result gives no winner, so the next mode is tried.
                    val dtxResult =
                        exchangeFallbackController.getResult(
                            mediationRequest,
                            ExchangeResultHandler(this, reason)
                        )
                            ?.takeIf { it.fetchResult.isSuccess }

                    dtxResult?.let {
                        FallbackWinner(
                            it,
                            PlacementRequestResult.Source.DTX_FALLBACK,
                            exchangeFallbackController.getAuctionResponse()
                        )
                    }
                } else {
                    Logger.info(
                        "PlacementRequest - Exchange fallback - 'exchange_fallback' flag is " +
                                "false: ${
                            when {
                                hasFallbackMarkup -> "not using the exchange fallback markup"
                                else -> "no exchange fallback markup to be discarded"
                            }
                        }"
                    )
                    null
                }
            }

            FallbackMode.WATERFALL, FallbackMode.WATERFALL_AFTER_EXCHANGE -> {
                if (placement.canFallbackToMediation()) {
                    // Only an audit winner whose fetch succeeded qualifies; a null winner or one
                    // without a fetch result does not.
                    val hasTmnWinner = auditResult.winner?.fetchResult?.isSuccess == true
                    val fallbackWinner =
                        when {
                            hasTmnWinner -> {
                                Logger.info("PlacementRequest - Waterfall fallback - Falling back to mediation winner.")
                                auditResult.winner
                            }

                            else -> {
                                Logger.info("PlacementRequest - Waterfall fallback - there is no TMN fill to fall back to")
                                null
                            }
                        }
                    fallbackWinner?.let {
                        // A waterfall win after an exchange step whose state is NOT_LOADED or
                        // still REQUESTING is tagged WATERFALL_DTX_FALLBACK with reason
                        // EXCHANGE_FALLBACK. Any other waterfall win is tagged WATERFALL_FALLBACK
                        // with the reason passed in; for example, a plain WATERFALL first step
                        // always gets the latter.
                        val (source, fallbackReason) = if (
                            next == FallbackMode.WATERFALL_AFTER_EXCHANGE
                            && (exchangeFallbackController.getState() == FillResult.State.NOT_LOADED ||
                                    exchangeFallbackController.getState() == FillResult.State.REQUESTING)
                        ) {
                            PlacementRequestResult.Source.WATERFALL_DTX_FALLBACK to FallbackReason.EXCHANGE_FALLBACK
                        } else {
                            PlacementRequestResult.Source.WATERFALL_FALLBACK to reason
                        }

                        // The waterfall fallback event is sent only when a waterfall winner is
                        // actually used.
                        analyticsReporter.sendWaterfallWinnerFallback(
                            it.networkModel,
                            adUnit,
                            mediationRequest,
                            fallbackReason,
                            source.fallbackName
                        )
                        // Waterfall winners carry no auction response. Because a winner exists,
                        // onAuctionResult's takeIf then drops the original response as well.
                        FallbackWinner(it, source, null)
                    }
                } else {
                    // With mediation fallback disallowed, nothing is served and only the log notes
                    // whether a fill was discarded.
                    val discardedFallbackReason =
                        when (auditResult.winner?.fetchResult?.isSuccess == true) {
                            true -> "discarding TMN fill"
                            else -> "no TMN fill to be discarded"
                        }
                    Logger.info(
                        "PlacementRequest - Waterfall fallback - 'mediation_fallback' flag is " +
                                "false: $discardedFallbackReason"
                    )
                    null
                }
            }
        }

        // Recursion depth is bounded by the list length, which is at most two modes as built in
        // onAuctionResult.
        return when (winner) {
            null -> resolveFallback(
                remaining.drop(1),
                auditResult,
                exchangeFallbackController,
                reason
            )

            else -> FallbackResult(
                timeFinishedAt = System.currentTimeMillis(),
                winner = winner.winner,
                source = winner.winnerSource,
                auctionResponse = winner.auctionResponse
            )
        }
    }

    /**
     * Pairs a winning fallback result with its source and, for exchange wins only, the exchange
     * fallback's auction response.
     */
    class FallbackWinner(
        val winner: NetworkResult,
        val winnerSource: PlacementRequestResult.Source,
        val auctionResponse: AuctionResponse?
    )

    /**
     * Outcome of resolveFallback. winner, source and auctionResponse are all null when no fallback
     * won, and timeFinishedAt becomes the final result's finish time.
     */
    class FallbackResult(
        val timeFinishedAt: Long,
        val winner: NetworkResult?,
        val source: PlacementRequestResult.Source?,
        val auctionResponse: AuctionResponse?
    )
}
