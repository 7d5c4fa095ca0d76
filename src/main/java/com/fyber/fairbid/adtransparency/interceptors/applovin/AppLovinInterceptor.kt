package com.fyber.fairbid.adtransparency.interceptors.applovin

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import org.json.JSONObject

/**
 * Receives the full response of each AppLovin ad right before the SDK reports its display.
 */
object AppLovinInterceptor : AbstractInterceptor() {
    fun processAd(fullResponse: JSONObject?) {
        // This is filed under neither ad type nor instance, so it answers any lookup that has
        // nothing more specific filed.
        metadataStore.setMetadata(null, null, MetadataReport(fullResponse?.toString()))
    }
}
