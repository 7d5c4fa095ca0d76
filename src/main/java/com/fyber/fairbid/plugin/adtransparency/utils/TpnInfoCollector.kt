package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import org.gradle.api.Project

/**
 * Finds the network SDKs among the project's declared dependencies, with the versions that name their
 * jars. It reads the project when asked, so it sees every dependency once the transform runs.
 */
class TpnInfoCollector(private val project: Project) {

    data class TpnInfo(val group: String, val name: String, val version: String)

    /**
     * Drops dependencies without a version and repeats of the same coordinates per network. A
     * dependency that matches no TpnMappings pair makes first throw.
     */
    fun getTpnInfoMap(): Map<MediationNetwork, List<TpnInfo>> =
        project.configurations.flatMap { it.dependencies }
            .filter { it.isFairBidMediation() && it.version != null }
            .groupBy(
                { dependency -> TpnMappings.packageToTpn.first { it.first == "${dependency.group}:${dependency.name}" }.second },
                { TpnInfo(it.group!!, it.name, it.version!!) },
            ).mapValues { it.value.distinct() }

    /**
     * Returns an empty list for a network with no declared SDK.
     */
    fun getTpnInfoFor(network: MediationNetwork): List<TpnInfo> = getTpnInfoMap()[network].orEmpty()
}
