/*
 * Passes the outcome of an AppLovin interstitial metadata lookup to the cached ad's display,
 * completing its metadata listener with either the report or the missing-metadata error wrapped in
 * a Result.
 */
package app.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

class AppLovinInterstitialMetadataCallback(
    private val adHolder: CachedAppLovinInterstitialAd,
) : MetadataStore.MetadataCallback {

    override fun onError(error: MissingMetadataException) {
        // Only errors are logged; a successful report is passed on silently.
        Logger.debug("ApplovinInterstitialCachedAd - $error")
        adHolder.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        adHolder.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }
}
