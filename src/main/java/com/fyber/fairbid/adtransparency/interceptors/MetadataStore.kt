package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the latest metadata per ad type and instance. A hook that doesn't know the ad type or the
 * instance files its data with that part left null.
 */
class MetadataStore {

    interface MetadataCallback {
        fun onSuccess(adMetadata: MetadataReport)
        fun onError(error: MissingMetadataException)
    }

    /**
     * Keys are pairs, so a null part only matches itself. (null, id) is a key of its own, not a
     * wildcard.
     */
    private val reports = ConcurrentHashMap<Pair<Constants.AdType?, String?>, MetadataReport>()

    fun setMetadata(adType: Constants.AdType?, instanceId: String?, report: MetadataReport) {
        // A later report for the same key replaces the earlier one.
        reports[adType to instanceId] = report
    }

    /**
     * Answers with the report filed for this ad type and instance, else with the one filed for the
     * instance, for the ad type, or for neither, in that order.
     */
    fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataCallback) {
        // For example, when only (null, null) is filed, every lookup gets that one report.
        val report = listOf(adType to instanceId, null to instanceId, adType to null, null to null)
            .firstNotNullOfOrNull { reports[it] }
        if (report == null) {
            callback.onError(MissingMetadataException.metadataNotFoundException)
        } else {
            callback.onSuccess(report)
        }
    }
}
