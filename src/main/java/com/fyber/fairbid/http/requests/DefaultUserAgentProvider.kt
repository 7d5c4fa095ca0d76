package com.fyber.fairbid.http.requests

import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge

/** The User-Agent of the SDK's auction requests: the system's, with the exchange SDK's version. */
class DefaultUserAgentProvider(private val bridge: MarketplaceBridge) {
    /**
     * "Android" when the system sets no http.agent property.
     */
    val userAgent: String
        get() = "${System.getProperty("http.agent") ?: "Android"} Marketplace/${MarketplaceBridge.getVersion()}"
}
