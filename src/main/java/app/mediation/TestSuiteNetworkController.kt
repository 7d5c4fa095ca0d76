/*
 * Drives a test screen for one network adapter: it sorts the placement instances whose network
 * name matches the adapter's canonical name into standard, bidding and non-traditional lists,
 * posts them on the main-thread event bus, and fetches or shows a chosen instance. Construction
 * takes shared helpers from PlacementManagerHolder, builds the lists, and subscribes to placement
 * changes so the lists are rebuilt on each change. fetchPlacement sends standard and
 * non-traditional instances straight to the adapter. Other instances wait for the mediation config
 * to load, then run a single-instance auction through AuctionAgent, then an AuctionProcessor for a
 * programmatic response, and each stage passes along the same SettableFuture until one of them
 * settles it. showPlacement builds a synthetic fetch record and hands display to the adapter.
 */
package app.mediation

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.json.JSONObject

class TestSuiteNetworkController(val adapter: NetworkAdapter, val sdkConfiguration: SdkConfigurations) {
    val timer: Utils.ClockHelper
    val executor: ScheduledThreadPoolExecutor
    val screenUtils: ScreenUtils
    /**
     * One listener instance is kept in a field so that the object init registers with the
     * placements handler is the same one placementsListener exposes.
     */
    val placementChangeListener =
        EventStream.EventListener<PlacementsHandler.PlacementChangeEvent> { onPlacementChanged(it) }
    val placementsListener
        get() = placementChangeListener
    /**
     * Written only by notifyTestMode, and only when the adapter has a test mode and is
     * initialized; otherwise it stays null.
     */
    var testModeInfo: Pair<String, Boolean>? = null
    var standardPlacements: List<PlacementMetadata> = listOf()
    var biddingPlacements: List<PlacementMetadata> = listOf()
    /**
     * Declared nullable, but updatePlacements assigns a non-null list during init, so the non-null
     * assertion in fetchPlacement holds for any constructed controller.
     */
    var nonTraditionalPlacements: List<PlacementMetadata>? = null

    /**
     * The lists are built from the handler's current placements before the change listener is
     * added, and the listener then keeps them current; test-mode state is posted once at the end.
     */
    init {
        timer = PlacementManagerHolder.utils
        screenUtils = PlacementManagerHolder.settingsProvider
        executor = ExecutorPool.getInstance()
        updatePlacements(PlacementManagerHolder.placementsHandler.placements)
        PlacementManagerHolder.placementsHandler.addPlacementsListener(placementChangeListener)
        notifyTestMode()
    }

    /**
     * Settles the caller's future from the AuctionProcessor outcome. An error whose message
     * contains "No fill" becomes a NO_FILL result stamped with the current time, and any other
     * error fails the future. A result from a programmatic network model is passed through, and
     * any other model is reported as NO_FILL. When both the result and the error are null, the
     * method returns without touching the future.
     */
    private fun propagateFetchResult(
        future: SettableFuture<FetchResult>,
        result: NetworkResult?,
        e: Throwable?
    ) {
        if (e != null) {
            // A null message makes the safe call yield null, which is not true, so an error
            // without a message fails the future.
            if (e.message?.contains("No fill") != true) {
                future.setException(e)
                return
            }
            future.set(FetchResult(System.currentTimeMillis(), FetchFailure.NO_FILL))
            return
        }
        if (result == null) {
            return
        }

        if (result.networkModel.isProgrammatic()) {
            future.set(result.fetchResult)
        } else {
            future.set(FetchResult(System.currentTimeMillis(), FetchFailure.NO_FILL))
        }
    }

    /**
     * Uses the same error mapping as propagateFetchResult. A PmnAuctionResult is handed to a new
     * AuctionProcessor, and its outcome is forwarded to propagateFetchResult on the executor. Any
     * other wrapper type settles the future as NO_FILL straight away.
     */
    private fun onAuctionComplete(
        future: SettableFuture<FetchResult>,
        placementData: PlacementMetadata,
        mediationRequest: MediationRequest,
        result: FetchResultWrapper?,
        e: Throwable?
    ) {
        if (e != null) {
            if (e.message?.contains("No fill") != true) {
                future.setException(e)
                return
            }
            future.set(FetchResult(System.currentTimeMillis(), FetchFailure.NO_FILL))
            return
        }
        if (result == null) {
            return
        }

        // The processor reuses the auction's mediation request. Its logger formats lines through
        // PlacementLogFormatter, so each line reads ad type, placement name, then the message,
        // joined by " - ".
        if (result is PmnAuctionResult) {
            AuctionProcessor(
                placementData.placement,
                placementData.adUnit,
                mediationRequest,
                PlacementManagerHolder.adapterPool,
                screenUtils,
                PlacementManagerHolder.container.fetchResultFactory.value,
                PlacementManagerHolder.container.analyticsReporter,
                timer,
                executor,
                false,
                DescriptorLogger("Test suite Auction Loader", this, PlacementLogFormatter(placementData))
            )
                .processProgrammaticResponse(result)
                .addListener(SettableFuture.Listener { networkResult, throwable ->
                    propagateFetchResult(future, networkResult, throwable)
                }, executor)
            // Returning here stops the NO_FILL below from settling the future before the
            // asynchronous processor chain has finished.
            return
        }
        future.set(FetchResult(System.currentTimeMillis(), FetchFailure.NO_FILL))
    }

    private fun onPlacementChanged(event: PlacementsHandler.PlacementChangeEvent) {
        updatePlacements(event.placements)
    }

    /**
     * Runs an auction limited to this one instance, then routes the completion to
     * onAuctionComplete along with the same request and future.
     */
    private fun startAuction(
        placementData: PlacementMetadata,
        options: InternalBannerOptions?,
        future: SettableFuture<FetchResult>
    ) {
        // The model is typed PROGRAMMATIC whatever the instance's configured type, and it carries
        // the instance's data with an empty JSON config.
        val instanceData = NetworkModel(
            adapter.canonicalName,
            -1,
            placementData.type,
            NetworkModel.PROGRAMMATIC,
            placementData.adUnit.sortOrder,
            placementData.instanceId,
            listOf(),
            placementData.data,
            0.0,
            0.0,
            0.0,
            0.0,
            JsonConfigMap.fromJson(JSONObject()),
            0
        )
        val request: MediationRequest = MediationRequest(placementData.type, placementData.placement.id).apply {
            setTestSuiteRequest()
            setInternalBannerOptions(options)
            if (placementData.type == AdType.BANNER) {
                // Reads refresh_no_fill_limit from the banner config, defaulting to 3. The Number
                // cast accepts an integer or a floating value from JSON, so a stored 3.0 becomes
                // 3.
                setBannerRefreshLimit(
                    (PlacementManagerHolder.mediationConfig.sdkConfiguration.bannerConfig()
                        .get("refresh_no_fill_limit", 3) as Number).toInt()
                )
            }
            setMediationSessionId("00000000")
        }
        // The ad unit copy lists only this instance and clears otherNetworks, so no other network
        // takes part in the auction.
        val auctionAgent = AuctionAgent(
            request,
            listOf(instanceData),
            placementData.placement,
            placementData.adUnit.copy(
                otherNetworks = listOf(),
                networks = listOf(instanceData)
            ),
            PlacementManagerHolder.mediationConfig.exchangeData,
            PlacementManagerHolder.adapterPool,
            executor,
            timer,
            PlacementManagerHolder.loadManager,
            PlacementManagerHolder.container.analyticsReporter,
            false,
            true,
            null,
            SettableFuture.create()
        )

        val preAuctionResult =
            WaterfallAuditResult(
                placementData.placement,
                placementData.adUnit,
                request,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
            )

        // The timeout comes from the ad unit option auction_request_timeout, defaulting to 5.
        // disable_marketplace is read from the config for the instance's ad type, defaulting to
        // false.
        auctionAgent.startAuction(
            placementData.adUnit.auctionId,
            (placementData.adUnit.options.get("auction_request_timeout", 5) as Number).toInt(),
            preAuctionResult,
            when (placementData.type) {
                AdType.INTERSTITIAL -> sdkConfiguration.interstitialConfig()
                AdType.REWARDED -> sdkConfiguration.rewardedConfig()
                AdType.BANNER -> sdkConfiguration.bannerConfig()
                // Instances built by updatePlacements never reach this branch, because that method
                // filters out UNKNOWN types.
                AdType.UNKNOWN -> throw IllegalArgumentException("Should not happen™")
            }.get(
                "disable_marketplace",
                false
            ) as Boolean,
            PlacementManagerHolder.container.userSessionTracker.value,
            PlacementManagerHolder.container.trackingIdsUtils,
            PlacementManagerHolder.container.appInfo
        ).addListener(SettableFuture.Listener { fetchResultWrapper, throwable ->
            onAuctionComplete(
                future,
                placementData,
                request,
                fetchResultWrapper,
                throwable
            )
        }, executor)
    }

    /**
     * Sends one analytics event before fetching: a request event for non-banner types and a show
     * event for banners. showPlacement sends the show event only for non-banner types, so each
     * type records one show event in total. The returned future is settled later by the adapter or
     * by the auction chain.
     */
    fun fetchPlacement(
        placementData: PlacementMetadata,
        options: InternalBannerOptions?
    ): SettableFuture<FetchResult> {
        val mediationSession = PlacementManagerHolder.container.analyticsReporter
        val event =
            if (placementData.type != AdType.BANNER) {
                mediationSession.eventFactory.create(EventType.TEST_SUITE_REQUEST_FROM_NETWORK_SCREEN)
            } else {
                mediationSession.eventFactory.create(EventType.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            }
        event.networkInstance = NetworkInstance(adapter.canonicalName, placementData.instanceId)
        EventSending.send(mediationSession.eventSender, event, "event", event, false)

        val resultFuture: SettableFuture<FetchResult>
        // Matching uses PlacementMetadata.equals, which ignores data. Standard and non-traditional
        // placements fetch straight through the adapter, and all others go through an auction.
        if (standardPlacements.contains(placementData) || nonTraditionalPlacements!!.contains(placementData)) {
            // The adapter's own future is returned directly, so its results and errors reach the
            // caller without the "No fill" mapping used on the auction path.
            resultFuture = adapter.fetch(
                FetchOptions.Builder(adapter.canonicalName, placementData.type, screenUtils).run {
                    instanceId = placementData.instanceId
                    bannerOptions = options

                    FetchOptions(this, null)
                }
            ).fetchResultFuture
        } else {
            resultFuture = SettableFuture.create()
            // startAuction reads mediationConfig's sdkConfiguration and exchangeData, so the
            // auction starts only once loadedFuture completes, and it runs on the executor.
            PlacementManagerHolder.mediationConfig.loadedFuture.addListener(Runnable {
                startAuction(placementData, options, resultFuture)
            }, executor)
        }
        return resultFuture
    }

    /**
     * The adapter gets a fetch record built at call time, not one from an actual fetch. Its
     * request is marked as a test-suite request, and every timestamp is the current time. The
     * adapter's AdDisplay is returned unchanged.
     */
    fun showPlacement(placementData: PlacementMetadata): AdDisplay {
        val placementShow =
            FetchResultInfo(
                PlacementRequestResult(
                    placementData.placement, placementData.adUnit,
                    MediationRequest(placementData.type, placementData.placement.id)
                        .apply {
                            setTestSuiteRequest()
                        },
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                ),
                fetchedAt = System.currentTimeMillis()
            )
        // For banners the show event has already been sent by fetchPlacement.
        if (placementData.type != AdType.BANNER) {
            val mediationSession = PlacementManagerHolder.container.analyticsReporter
            val event = mediationSession.eventFactory.create(EventType.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            event.networkInstance = NetworkInstance(adapter.canonicalName, placementData.instanceId)
            EventSending.send(mediationSession.eventSender, event, "event", event, false)
        }

        return adapter.show(placementData.type, placementData.instanceId, placementShow)
    }

    fun notifyTestMode() {
        // Both conditions must hold; otherwise nothing is stored or posted, and testModeInfo keeps
        // its previous value.
        if (adapter.hasTestMode() && adapter.isInitialized) {
            testModeInfo = adapter.testModeInfo
            EventBus.eventBusMainThread.run {
                // 8: test mode updated
                val eventMessage = obtainMessage(8)
                eventMessage.obj = adapter.testModeInfo
                sendMessage(eventMessage)
            }
        }
    }

    /**
     * Walks every ad unit of every placement and keeps the network entries whose name equals the
     * adapter's canonical name and whose ad type is known. Each entry becomes a PlacementMetadata
     * holding its placement and ad unit. For example, a placement with two ad units that each list
     * this network once yields two entries. Duplicate entries in one ad unit are all kept. The
     * three lists are replaced, not merged, so instances dropped from the config disappear.
     */
    fun updatePlacements(placements: Map<Int, Placement>) {
        val standard = ArrayList<PlacementMetadata>()
        val bidding = ArrayList<PlacementMetadata>()
        val nonTraditional = ArrayList<PlacementMetadata>()
        for (placement in placements.values) {
            for (adUnit in placement.adUnits) {
                adUnit.networks
                    .filter {
                        it.name == adapter.canonicalName &&
                            it.adType != AdType.UNKNOWN
                    }
                    .forEach {
                        val instanceDescriptor = PlacementMetadata(
                            it.name,
                            it.instanceId,
                            it.adType,
                            placement,
                            adUnit,
                            it.networkId,
                            it.instanceData,
                        )
                        // The bidding test runs first, so an instance that passes it is never put
                        // in the non-traditional list, even when its type is NON_TRADITIONAL.
                        when {
                            it.isProgrammatic() -> bidding.add(instanceDescriptor)
                            it.type == NetworkModel.NON_TRADITIONAL -> nonTraditional.add(instanceDescriptor)
                            else -> standard.add(instanceDescriptor)
                        }
                    }
            }
        }
        // Each field gets a new list on every update, so a list a caller read earlier is never
        // changed afterwards.
        standardPlacements = standard
        biddingPlacements = bidding
        nonTraditionalPlacements = nonTraditional
        // 33, 34 and 35: the standard, programmatic and non-traditional placement lists
        EventBus.eventBusMainThread.run {
            val eventMessage = obtainMessage(33)
            // toList sends a copy, so each message holds its own snapshot of the list.
            eventMessage.obj = adapter.marketingName to standardPlacements.toList()
            sendMessage(eventMessage)
            val eventMessage2 = obtainMessage(34)
            eventMessage2.obj = adapter.marketingName to biddingPlacements.toList()
            sendMessage(eventMessage2)
            val eventMessage3 = obtainMessage(35)
            eventMessage3.obj = adapter.marketingName to nonTraditionalPlacements?.toList()
            sendMessage(eventMessage3)
        }
    }

    /**
     * Identifies one network instance inside a placement's ad unit. fetchPlacement uses its
     * equality to match an instance against the standard and non-traditional lists.
     */
    class PlacementMetadata(
        val networkName: String,
        val instanceId: String,
        val type: AdType,
        val placement: Placement,
        val adUnit: AdUnitInfo,
        val modelId: Int,
        val data: Map<String, Any?>,
    ) {
        // The data map takes no part in equality
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Comparing runtime classes means an instance of a subclass never equals a plain
            // PlacementMetadata.
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            other as PlacementMetadata
            if (networkName != other.networkName) {
                return false
            }
            if (instanceId != other.instanceId) {
                return false
            }
            if (type != other.type) {
                return false
            }
            if (placement != other.placement) {
                return false
            }
            if (adUnit != other.adUnit) {
                return false
            }
            return modelId == other.modelId
        }

        /**
         * Mixes only the fields that equals compares, leaving out data, so two instances that
         * differ only in data hash alike. This keeps hash-based collections consistent with
         * contains.
         */
        override fun hashCode(): Int {
            var result = HashCombiner.combine(networkName, instanceId.hashCode() * 31, 31)
            result = HashCombiner.combine(instanceId, result, 31)
            result = (type.hashCode() + result) * 31
            result = (placement.hashCode() + result) * 31
            result = (adUnit.hashCode() + result) * 31
            return modelId + result
        }

        /**
         * Unlike equality, the text includes the data map, so two equal instances can print
         * differently.
         */
        override fun toString(): String {
            return "TPNPlacementMetadata{networkName=" + networkName + ", instanceId='" + instanceId + "', type=" + type +
                ", placement=" + placement + ", adUnit=" + adUnit + ", id=" + modelId + ", data=" + data + "}"
        }
    }
}
