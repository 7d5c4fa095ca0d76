package com.fyber.fairbid.sdk.mediation.data

import app.mediation.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.Network
import java.util.concurrent.ConcurrentHashMap

/** Each network's status as the adapter pool found it at the start, by marketing name. */
class AdapterStatusRepository {
    private val statuses = ConcurrentHashMap<String, AdapterStatus>()
    private val ready = SettableFuture.create<Boolean>()

    fun put(status: AdapterStatus) {
        statuses[status.network.marketingName] = status
    }

    fun forName(marketingName: String): AdapterStatus? = statuses[marketingName]

    /** Completes once the pool has made and started the configured networks' adapters. */
    fun getReady(): SettableFuture<Boolean> = ready

    fun setReady() {
        ready.set(true)
    }

    /**
     * One network: [adapterEntries] names the SDK's adapter for it (none when the SDK has no adapter or the network's
     * SDK is missing); it is active when the config names it, primary when some ad unit has a waterfall instance of it,
     * secondary when one has a bidding instance; available unless its start failed.
     */
    class AdapterStatus(
        val network: Network,
        val adapterEntries: List<String>,
        val isActive: Boolean,
        val isPrimary: Boolean,
        val isSecondary: Boolean,
        val isAvailable: Boolean,
        private val started: SettableFuture<Boolean>?,
    ) {
        val adapterId: String
            get() = network.canonicalName

        fun statusProvider(): StartStatus = StartStatus(started != null && FutureUtils.getOrDefault(started, false))
    }

    class StartStatus(val enabled: Boolean)
}
