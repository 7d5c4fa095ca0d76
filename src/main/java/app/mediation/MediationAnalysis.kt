package app.mediation

import java.util.LinkedList

/**
 * The list is kept, not copied, so later changes to it show through networks.
 */
class MediationAnalysis(relevantNetworks: LinkedList<NetworkInfo>) {
    val networks: List<NetworkInfo>

    /** The networks analysed, each one whose integration may have an issue. */
    val issues: List<NetworkInfo>
        get() = networks

    init {
        this.networks = relevantNetworks
    }
}
