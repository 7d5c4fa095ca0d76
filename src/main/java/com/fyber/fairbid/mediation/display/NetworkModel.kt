package com.fyber.fairbid.mediation.display

import app.mediation.CappingRule
import app.mediation.ExchangeEmptyMetadata
import app.mediation.ImpressionsStore
import com.fyber.fairbid.internal.Constants

/**
 * One network instance of an ad unit. The fields a to n hold the constructor's values in order:
 * name, network id, ad type, type code (1 traditional, 2 programmatic, 3 exchange, 4
 * non-traditional), ad unit id, instance id, capping rules, instance data, rate, bid, budget,
 * maximum CPM, metadata and fetch timeout.
 */
class NetworkModel(
    name: String,
    instanceId: Int,
    adType: Constants.AdType,
    adapterPoolRequestType: Int,
    adUnitId: Int,
    placementId: String,
    capConfigs: List<CappingRule>,
    instanceData: Map<String, Any?>,
    rate: Double,
    bid: Double,
    budget: Double,
    maxCpm: Double,
    requestStrategy: ExchangeEmptyMetadata,
    fetchTimeout: Int
) {
    @JvmField val a: String = name
    @JvmField val b: Int = instanceId
    @JvmField val c: Constants.AdType = adType
    @JvmField val d: Int = adapterPoolRequestType
    @JvmField val e: Int = adUnitId
    @JvmField val f: String = placementId
    @JvmField val g: List<CappingRule> = capConfigs
    @JvmField val h: Map<String, Any?> = instanceData
    @JvmField val i: Double = rate
    @JvmField val j: Double = bid
    @JvmField val k: Double = budget
    @JvmField val l: Double = maxCpm
    @JvmField val m: ExchangeEmptyMetadata = requestStrategy
    @JvmField val n: Int = fetchTimeout

    @JvmField val name: String = a
    @JvmField val instanceId: String = f

    fun getName(): String = name

    fun getInstanceId(): String = instanceId

    val adType: Constants.AdType get() = c
    val type: Int get() = d
    val instanceData: Map<String, Any?> get() = h
    val pricingValue: Double get() = j
    val fetchTimeout: Int get() = n

    fun isProgrammatic(): Boolean = d == PROGRAMMATIC

    fun b(): Boolean = isProgrammatic()

    /** The fetch timeout, in ms, a waterfall instance gets. */
    fun a(): Int = n

    /** Whether one of this instance's capping rules is reached. */
    fun a(impressionsStore: ImpressionsStore): Boolean = g.any { it.isReached(b, impressionsStore) }

    override fun toString(): String = "NetworkModel{name='$a', instanceId='$f', adType=$c, type=$d}"

    companion object {
        const val TRADITIONAL = 1
        const val PROGRAMMATIC = 2
        const val EXCHANGE = 3
        const val NON_TRADITIONAL = 4
    }
}
