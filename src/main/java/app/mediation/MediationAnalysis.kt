package app.mediation

import java.util.LinkedList

/**
 * The list is kept, not copied, so later changes to it show through networks.
 */
class MediationAnalysis(relevantNetworks: LinkedList<NetworkInfo2>) {
    val networks: List<NetworkInfo2>
    init {
        this.networks = relevantNetworks
    }
}
