package com.fyber.fairbid.adtransparency.interceptors.mintegral

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Receives Mintegral's campaigns as the SDK parses them, per unit, and, when a rewarded video
 * activity starts, which unit its instance plays: that unit's campaign becomes the instance's metadata.
 */
object MintegralInterceptor : AbstractInterceptor() {
    /**
     * Maps a unit id to its campaign's JSON text. A later campaign for the same unit replaces the
     * earlier one.
     */
    private val campaigns = ConcurrentHashMap<String, String>()

    fun parseCampaignUnit(sourceClass: String, method: String, campaignUnit: JSONObject?, unitId: String?) {
        if (campaignUnit != null && unitId != null) campaigns[unitId] = campaignUnit.toString()
    }

    fun addInstanceIdToUnitIdMapping(instanceId: String?, unitId: String?) {
        // This is filed per instance only. An unknown unit, or one with no campaign parsed yet,
        // gives an empty report.
        if (instanceId != null) metadataStore.setMetadata(null, instanceId, MetadataReport(unitId?.let { campaigns[it] }))
    }
}
