package com.fyber.fairbid.adtransparency.interceptors.pangle

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.internal.Constants

/**
 * Receives each shown Pangle ad's JSON with its slot's code id and its kind, "rewarded" or "interstitial".
 */
object PangleInterceptor : AbstractInterceptor() {
    fun capture(codeId: String?, adType: String, json: String?) {
        // Any kind other than exactly "rewarded", including other casings of it, is filed as
        // INTERSTITIAL.
        val type = if (adType == "rewarded") Constants.AdType.REWARDED else Constants.AdType.INTERSTITIAL
        // A null codeId files the JSON under the ad type only.
        metadataStore.setMetadata(type, codeId, MetadataReport(json))
    }
}
