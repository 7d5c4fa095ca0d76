package app.mediation

import android.os.Handler
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Process-wide registry built on the first getInstance() call. It turns the placement
 * configuration into display models for the test suite UI and keeps them current as placement
 * events arrive.
 */
class AdapterRegistry {

    private val adapterPool: AdapterPool
    private val mainThreadHandler: Handler
    private val scheduler: ScheduledThreadPoolExecutor

    /**
     * All ad network adapters of the adapter pool
     */
    private var adapters: List<NetworkAdapter> = emptyList()

    /**
     * Completed once, on the first all-variants placement event. Each such event posts the ready
     * message.
     */
    private val readyFuture = SettableFuture.create<Void>()

    /**
     * The collection of placements which are currently active in the SDK
     */
    var placements: List<PlacementDetails> = emptyList()
        private set

    /**
     * Runs on the background scheduler, not the main thread. Events without allVariants are
     * ignored, so the model is only rebuilt from a full configuration.
     */
    private fun onPlacementsChanged(event: PlacementsHandler.PlacementChangeEvent) {
        if (event.allVariants) {

            val placements = event.placements

            // Convert placements configuration model to adapter registry UI model
            val displayModel = placements.map { (_, placement) ->

                // Create instances for each Ad Unit, keeping the waterfall's order
                val adUnits = placement.adUnits.map { adUnit ->

                    // Prepare instances
                    val instances = adUnit.networkModels.map { demandSource ->
                        Logger.debug("trying to get adapter for instance with network name: ${demandSource.getName()}")
                        // The pool is locked during the lookup. The result can be null when no
                        // adapter matches the network name.
                        val adapter = adapterPool.let { synchronized(it) { it.getAdapter(demandSource.name, true) } }
                        // A missing adapter still gets a row, shown with the warning icon.
                        val icon = adapter?.iconResource ?: R.drawable.fb_ic_warning

                        AdInstance(
                                id = demandSource.getInstanceId(),
                                name = demandSource.getName(),
                                icon = icon,
                                minimumCPM = demandSource.pricingValue,
                                maximumCPM = demandSource.maxCpm,
                                priority = demandSource.budget,
                                state = if (demandSource.isProgrammatic()) InstanceState.IDLE else InstanceState.NOT_REQUESTED,
                                // the type's ordinal decides the instance type
                                instanceType = when (InstanceTypeIndex.of(demandSource.type)) {
                                    // Any index outside 0..3 throws, which aborts the rebuild for
                                    // the whole event.
                                    0 -> InstanceType.TRADITIONAL
                                    1 -> InstanceType.PROGRAMMATIC
                                    2 -> InstanceType.MARKETPLACE
                                    3 -> InstanceType.NON_TRADITIONAL
                                    else -> throw NoWhenBranchMatchedException()
                                }
                        )
                    }.groupBy { it.instanceType }

                    // Instances grouped as MARKETPLACE are not passed on. Every ad unit instead
                    // gets one marketplace entry appended after its programmatic instances, keyed
                    // by the placement name.
                    TestSuiteAdUnit(
                            adUnit.id,
                            adUnit.name,
                            instances[InstanceType.TRADITIONAL].orEmpty(),
                            instances[InstanceType.PROGRAMMATIC].orEmpty() + AdInstance(
                                    id = placement.name,
                                    name = Network.FYBERMARKETPLACE.canonicalName,
                                    icon = R.drawable.fb_dt_turbine,
                                    minimumCPM = 0.0,
                                    maximumCPM = 0.0,
                                    priority = 0.0,
                                    state = InstanceState.IDLE,
                                    instanceType = InstanceType.MARKETPLACE),
                            instances[InstanceType.NON_TRADITIONAL]
                                    .orEmpty()
                    )
                }

                // Create placement model object
                PlacementDetails(
                        placement.name,
                        placement.id,
                        placement.adType,
                        adUnits,
                        placement.isMrec
                )
            }

            // Update placement collection and signal completion
            this.placements = displayModel

            // The first event snapshots the adapter list and completes readyFuture. Every event,
            // the first too, posts the ready message; the adapter list is never refreshed.
            if (this.readyFuture.isDone) {
                notifyWhenReady()
            } else {
                this.adapters = adapterPool.allAdapters()
                this.readyFuture.set(null)
                notifyWhenReady()
            }
        }
    }

    /**
     * The listener runs on the scheduler, so onPlacementsChanged never blocks the placements
     * handler's caller.
     */
    constructor() {
        val placementsHandler = PlacementManagerHolder.placementsHandler
        adapterPool = PlacementManagerHolder.adapterPool
        mainThreadHandler = EventBus.eventBusMainThread
        scheduler = PlacementManagerHolder.backgroundExecutor
        placementsHandler.addPlacementsListener(scheduler) { event -> onPlacementsChanged(event) }
    }

    fun getAdapters(): List<NetworkAdapter> = adapters

    /**
     * Message code 6 goes to the event bus main-thread handler, so receivers handle it on the main
     * thread.
     */
    private fun notifyPlacementsReady() {
        // 6 tells the placement screens to reload the placements
        val message = mainThreadHandler.obtainMessage(6)
        mainThreadHandler.sendMessage(message)
    }

    /**
     * Retrieve the placement data using the name/description
     * as key
     *
     * @param name the identifier of the placement to retrieve
     * @return the data model of the requested placement
     */
    fun findPlacement(name: String?): PlacementDetails? {
        // A null name yields null. If several placements share a name, the first one in the list
        // wins.
        return name?.let {
            placements.firstOrNull { it.name == name }
        }
    }

    /**
     * Notify when placements have been successfully loaded.
     */
    private fun notifyWhenReady() {
        val listener = Runnable {
            notifyPlacementsReady()
        }
        // If already done, the message is posted synchronously on the calling thread. Otherwise it
        // is posted from the scheduler once the future completes.
        if (readyFuture.isDone) {
            listener.run()
        } else {
            readyFuture.addListener(listener, scheduler)
        }
    }

    /**
     * Both this and getInstance are synchronized, and the default lazy is too, so the constructor
     * runs exactly once.
     */
    class Instances {
        @Synchronized
        fun get(): AdapterRegistry {
            return instanceLazy.value
        }
    }

    companion object {
        private object PlacementRegistryFactory : () -> AdapterRegistry {
            override fun invoke(): AdapterRegistry {
                return AdapterRegistry()
            }
        }

        private val instances = Instances()
        private val instanceLazy = lazy(PlacementRegistryFactory)

        /**
         * Helper method to retrieve the global placements registry.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): AdapterRegistry {
            return instances.get()
        }
    }
}
