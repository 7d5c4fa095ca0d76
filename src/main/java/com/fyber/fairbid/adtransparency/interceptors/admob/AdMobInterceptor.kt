package com.fyber.fairbid.adtransparency.interceptors.admob

import android.app.Activity
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.internal.Constants
import org.json.JSONObject

/**
 * Reads Google's full-screen ads from the activity that shows them: the activity's intent extras are the shown ad's
 * metadata, and their "ad_type" names the kind of ad it shows.
 */
object AdMobInterceptor : AbstractInterceptor() {
    fun getAdTypeFromActivity(activity: Activity): Constants.AdType? {
        val adType = activity.intent?.extras?.getString("ad_type") ?: return null
        // The extra is matched to an AdType name ignoring case, so "interstitial" gives
        // INTERSTITIAL. An unknown name or a missing extra gives null.
        return Constants.AdType.values().firstOrNull { it.name.equals(adType, ignoreCase = true) }
    }

    fun processAdActivity(activity: Activity, adType: Constants.AdType) {
        val extras = activity.intent?.extras
        val json = JSONObject()
        // Every extra is kept as its toString text. A null value is put as null, which
        // JSONObject.put takes as removing the key.
        extras?.keySet()?.forEach { key -> json.put(key, extras.get(key)?.toString()) }
        metadataStore.setMetadata(adType, null, MetadataReport(json.toString()))
    }
}
