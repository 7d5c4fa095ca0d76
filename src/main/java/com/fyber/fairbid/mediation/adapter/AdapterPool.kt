/*
 * Turns the config's network entries into adapters. configure looks up each entry's name in
 * Network, builds the adapter from its factory, then inits, mutes and starts it, recording the
 * type of any AdapterException in startFailures. For each known network it also records an
 * AdapterStatus, derived from how the placements' instances use that network. After the last entry
 * it signals the status factory and completes adaptersReady. Lookups by name read the adapters
 * map, and can be limited to adapters whose start future already holds true.
 */
package com.fyber.fairbid.mediation.adapter

import app.mediation.AdColonyNetworkAdapter
import app.mediation.AdMobNetworkAdapter
import app.mediation.AmazonAdapter
import app.mediation.AppLovinAdapter
import app.mediation.AdapterErrorType
import app.mediation.AdapterStatusFactory
import app.mediation.ChartboostAdapter
import app.mediation.AdEvents
import app.mediation.FairBidStartOptions
import app.mediation.FutureUtils
import app.mediation.GamNetworkAdapter
import app.mediation.HyprMXAdapter
import app.mediation.InMobiAdapter
import app.mediation.IronSourceAdapter
import app.mediation.MainThreadExecutor
import app.mediation.MarketplaceAdapter
import app.mediation.MetaNetworkAdapter
import app.mediation.MintegralAdapter
import app.mediation.MyTargetAdapter
import app.mediation.OguryAdapter
import app.mediation.PangleAdapter
import app.mediation.ScreenUtils
import app.mediation.SettingsStore
import app.mediation.UnityAdsAdapter
import app.mediation.VerveAdapter
import app.mediation.VungleNetworkAdapter
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository.AdapterStatus
import com.fyber.fairbid.sdk.placements.Placement
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Makes, configures and starts the adapter of each network the config names, and hands them out by name. */
class AdapterPool(
    private val contextReference: ContextReference,
    private val executorService: ScheduledThreadPoolExecutor,
    private val mainThreadExecutor: MainThreadExecutor,
    locationProvider: LocationProvider,
    clock: Utils.ClockHelper,
    fetchResultFactory: FetchResult.Factory,
    private val screenUtils: ScreenUtils,
    eventBus: AdEvents,
    private val adapterStatusFactory: AdapterStatusFactory,
    private val genericUtils: Utils,
    settingsStore: SettingsStore,
    mediationConfig: MediationConfig,
    private val startOptions: FairBidStartOptions,
) {
    /** The adapter the SDK makes for each network it mediates. */
    private val adapterFactories: Map<Network, () -> NetworkAdapter> = mapOf(
        Network.ADCOLONY to ::AdColonyNetworkAdapter,
        Network.ADMOB to ::AdMobNetworkAdapter,
        Network.AMAZON to ::AmazonAdapter,
        Network.APPLOVIN to ::AppLovinAdapter,
        Network.CHARTBOOST to ::ChartboostAdapter,
        Network.GAM to ::GamNetworkAdapter,
        Network.HYPRMX to ::HyprMXAdapter,
        Network.INMOBI to ::InMobiAdapter,
        Network.IRONSOURCE to ::IronSourceAdapter,
        Network.META to ::MetaNetworkAdapter,
        Network.MINTEGRAL to ::MintegralAdapter,
        Network.MYTARGET to ::MyTargetAdapter,
        Network.OGURY to ::OguryAdapter,
        Network.PANGLE to ::PangleAdapter,
        Network.UNITYADS to ::UnityAdsAdapter,
        Network.VERVE to ::VerveAdapter,
        Network.VUNGLE to { VungleNetworkAdapter() },
        Network.FYBERMARKETPLACE to { MarketplaceAdapter(contextReference, startOptions.appId.orEmpty()) },
    )

    /**
     * Adapters keyed by canonical name. An adapter stays here even when its start failed, so
     * finding one does not mean it can be used.
     */
    private val adapters = ConcurrentHashMap<String, NetworkAdapter>()

    /** Why each configured network that did not start failed, by its name. */
    @JvmField
    val startFailures: MutableMap<String, AdapterErrorType> = ConcurrentHashMap()

    /** Completes with the adapters once each configured network's adapter was made and started. */
    @JvmField
    val adaptersReady: SettableFuture<List<NetworkAdapter>> = SettableFuture.create()

    /**
     * Handles entries one at a time on the caller's thread, so a synchronous onStart delays every
     * later entry. The placements must be known first, because the usage flags come from them.
     */
    fun configure(configurations: List<AdapterConfiguration>, placements: Collection<Placement>) {
        // Collects every network instance across all placements and ad units, for the usage flags
        // below.
        val instances = placements.flatMap { it.adUnits }.flatMap { it.networks }
        for (configuration in configurations) {
            val name = configuration.canonicalName
            // For example, "fyber_marketplace" finds FYBERMARKETPLACE, while a name no constant
            // has gives null.
            val network = Network.values().firstOrNull { it.canonicalName == name }
            // Every Network constant has a factory, so the adapter is null only when the name is
            // unknown.
            val adapter = network?.let { adapterFactories[it] }?.invoke()
            if (adapter != null) {
                // Stored before start runs, so the adapter is kept even if its start fails.
                adapters[name] = adapter
                start(adapter, configuration)
            } else {
                Logger.info("AdapterPool - The SDK has no adapter for the network $name")
                // An unknown name gets the same SDK_NOT_FOUND type as a known network whose SDK is
                // missing.
                startFailures[name] = AdapterErrorType.SDK_NOT_FOUND
            }
            // An unknown name gets no status record, because AdapterStatus needs a Network.
            if (network != null) {
                // isAvailable is read after start, so it reflects this entry's failure.
                // customIntegration is true only when the network has instances and all of them
                // are NON_TRADITIONAL. For example, two such instances give true, adding one
                // TRADITIONAL instance gives false, and no instances give false.
                adapterStatusFactory.record(
                    AdapterStatus(
                        network,
                        listOfNotNull(adapter?.javaClass?.name),
                        isActive = true,
                        isPrimary = instances.any { it.name == name && it.type == NetworkModel.TRADITIONAL },
                        isSecondary = instances.any { it.name == name && it.type == NetworkModel.PROGRAMMATIC },
                        isAvailable = name !in startFailures,
                        adapter?.adapterStarted,
                        adapter,
                        customIntegration = instances.filter { it.name == name }
                            .let { own -> own.isNotEmpty() && own.all { it.type == NetworkModel.NON_TRADITIONAL } },
                    )
                )
            }
        }
        // Marks the status records as complete before adaptersReady is set.
        adapterStatusFactory.recorded()
        // The list includes adapters whose start failed. These can be told apart by their
        // adapterStarted future or by startFailures.
        adaptersReady.set(adapters.values.toList())
    }

    /**
     * An AdapterException from the SDK check, init or start ends up in the catch block. Any other
     * exception propagates out of configure.
     */
    private fun start(adapter: NetworkAdapter, configuration: AdapterConfiguration) {
        try {
            // This check runs first, so for a network whose SDK is missing, init never runs and
            // isInitialized stays false.
            if (!adapter.isOnBoard) {
                throw AdapterException(AdapterErrorType.SDK_NOT_FOUND, "${adapter.marketingName} SDK not found")
            }
            // The last argument inverts the option: advertisingIdEnabled false means
            // isAdvertisingIdDisabled true.
            adapter.init(configuration, contextReference, executorService, mainThreadExecutor, screenUtils, genericUtils,
                !startOptions.advertisingIdEnabled)
            // Runs between init and start, so the adapter already holds its configuration and the
            // setting precedes onStart.
            adapter.muteAdsOnStart(startOptions.muted)
            adapter.start()
        } catch (e: AdapterException) {
            Logger.error("AdapterPool - ${adapter.marketingName} not started: ${e.message}")
            startFailures[configuration.canonicalName] = e.errorType
            // Also fails the start future, so anything waiting on adapterStarted sees the failure
            // instead of waiting on.
            adapter.adapterStarted.setException(e)
        }
    }

    /**
     * Returns the adapter even if its start failed or has not finished.
     */
    fun getAdapter(name: String): NetworkAdapter? = adapters[name]

    /** The network's adapter; with [started], only once its SDK has started. */
    fun getAdapter(name: String, started: Boolean): NetworkAdapter? =
        adapters[name]?.takeIf { !started || FutureUtils.getOrDefault(it.adapterStarted, false) }

    /** All adapters made. */
    fun allAdapters(): List<NetworkAdapter> = adapters.values.toList()
}
