package com.fyber.fairbid.mediation.display

import app.mediation.CappingRule
import app.mediation.JsonConfigMap
import app.mediation.ImpressionsStore
import com.fyber.fairbid.internal.Constants

/**
 * One network instance of an ad unit: its network's name and id, ad type, type code (1 traditional, 2 programmatic,
 * 3 exchange, 4 non-traditional), ad unit id, instance id, capping rules, instance data, rate, bid, budget, maximum
 * CPM, metadata and fetch timeout.
 */
class NetworkModel(
    name: String,
    networkId: Int,
    adType: Constants.AdType,
    type: Int,
    adUnitId: Int,
    instanceId: String,
    cappingRules: List<CappingRule>,
    instanceData: Map<String, Any?>,
    rate: Double,
    pricingValue: Double,
    budget: Double,
    maxCpm: Double,
    metadata: JsonConfigMap,
    fetchTimeout: Int
) {
    /**
     * Fields marked JvmField are read from Java as public fields with no getter; the others have
     * only the generated getter.
     */
    @JvmField val name: String = name
    @JvmField val networkId: Int = networkId
    val adType: Constants.AdType = adType
    val type: Int = type
    @JvmField val adUnitId: Int = adUnitId
    @JvmField val instanceId: String = instanceId
    @JvmField val cappingRules: List<CappingRule> = cappingRules
    val instanceData: Map<String, Any?> = instanceData
    @JvmField val rate: Double = rate
    val pricingValue: Double = pricingValue
    @JvmField val budget: Double = budget
    @JvmField val maxCpm: Double = maxCpm
    @JvmField val metadata: JsonConfigMap = metadata
    /** The fetch timeout, in ms, a waterfall instance gets. */
    val fetchTimeout: Int = fetchTimeout

    /**
     * This can be declared only because name is a JvmField, since a generated getName() would
     * clash with it. The same holds for getInstanceId().
     */
    fun getName(): String = name

    fun getInstanceId(): String = instanceId

    /**
     * Only type 2 counts, so exchange (3) instances are not programmatic here.
     */
    fun isProgrammatic(): Boolean = type == PROGRAMMATIC

    /** Whether one of this instance's capping rules is reached. */
    fun isCapped(impressionsStore: ImpressionsStore): Boolean = cappingRules.any { it.isReached(networkId, impressionsStore) }

    override fun toString(): String = "NetworkModel{name='$name', instanceId='$instanceId', adType=$adType, type=$type}"

    companion object {
        const val TRADITIONAL = 1
        const val PROGRAMMATIC = 2
        const val EXCHANGE = 3
        const val NON_TRADITIONAL = 4
    }
}
