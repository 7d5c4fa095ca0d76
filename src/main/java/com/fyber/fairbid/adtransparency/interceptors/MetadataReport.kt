package com.fyber.fairbid.adtransparency.interceptors

/**
 * An ad's transparency metadata: the ad data a network's rewritten SDK code handed over, as text.
 */
data class MetadataReport(val metadata: String?) {
    /**
     * This is true for null, empty or whitespace-only metadata, such as a report made from a null
     * response.
     */
    val isEmpty: Boolean
        get() = metadata.isNullOrBlank()
}
