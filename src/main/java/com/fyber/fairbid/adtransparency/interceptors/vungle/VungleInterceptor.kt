package com.fyber.fairbid.adtransparency.interceptors.vungle

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport

/**
 * Receives the JSON of each ad that Vungle's SDK builds, and each ad its web client shows: the JSON of
 * the latest ad built becomes the shown ad's metadata. The ad and its placement come as the SDK types
 * them, so they are taken as any object.
 */
object VungleInterceptor : AbstractInterceptor() {
    /**
     * This is volatile, so a show hook on any thread reads the JSON that was saved last.
     */
    @Volatile
    private var lastAdJson: String? = null

    fun saveAdJson(json: String?) {
        lastAdJson = json
    }

    fun processAd(advertisement: Any?, placement: Any?) {
        // If no ad has been built yet, the report is empty.
        metadataStore.setMetadata(null, null, MetadataReport(lastAdJson))
    }
}
