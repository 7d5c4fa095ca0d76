package com.fyber.fairbid.adtransparency.common

/**
 * Tells why an ad's transparency metadata could not be had.
 */
class MissingMetadataException(val reason: MissingMetadataReason) : Exception(reason.toString()) {

    enum class MissingMetadataReason { UNKNOWN, METADATA_READ_TIMEOUT, METADATA_NOT_FOUND }

    companion object {
        /**
         * Each getter builds a new exception, so each has its own stack trace and none is shared
         * between callers.
         */
        val unknownException get() = MissingMetadataException(MissingMetadataReason.UNKNOWN)
        val metadataReadTimeoutException get() = MissingMetadataException(MissingMetadataReason.METADATA_READ_TIMEOUT)

        /** No rewritten SDK code handed over data for the ad. */
        val metadataNotFoundException get() = MissingMetadataException(MissingMetadataReason.METADATA_NOT_FOUND)
    }
}
