package com.fyber.fairbid.adtransparency.interceptors.unityads

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport

/**
 * Receives the events that Unity Ads' web view app sends, with their parameters; the latest is kept.
 */
object UnityAdsInterceptor : AbstractInterceptor() {
    fun captureEvent(category: Enum<*>?, event: Enum<*>?, params: Array<Any?>?) {
        // Each event replaces the last one. Null parts show up as the text "null" in the report.
        metadataStore.setMetadata(null, null, MetadataReport("$category $event ${params?.contentToString()}"))
    }
}
