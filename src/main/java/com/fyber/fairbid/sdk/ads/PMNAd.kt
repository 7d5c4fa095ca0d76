package com.fyber.fairbid.sdk.ads

import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import org.json.JSONObject

/** A programmatic network's winning bid: the markup it loads, its price, and the network (by its SDK name, [pmnId]). */
class PMNAd(val markup: String, val auctionJson: JSONObject?, val price: Double, val pmnId: String) {
    override fun toString(): String = "PMNAd{pmnId='$pmnId', price=$price}"

    companion object {
        /** The bid of the network the auction object names (pmn_id), among those whose session info was sent. */
        @JvmStatic
        fun create(markup: String, auctionJson: JSONObject?, price: Double, networks: List<ProgrammaticNetworkInfo>): PMNAd {
            val programmaticName = auctionJson?.optString("pmn_id").orEmpty()
            val network = networks.firstOrNull { it.programmaticName == programmaticName }
                ?: throw IllegalStateException("The auction chose $programmaticName, which was not in the request")
            return PMNAd(markup, auctionJson, price, network.networkName)
        }
    }
}
