/*
 * Passes the outcome of a metadata lookup into the owning AppLovin rewarded ad's AdDisplay.
 * Success sets reportAdMetadataListener to Result.success, and an error is logged and then set as
 * Result.failure, so a waiter gets an outcome either way.
 */
package app.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

class AppLovinRewardedMetadataCallback(val owner: ApplovinRewardedAd) : MetadataStore.MetadataCallback {

    override fun onSuccess(adMetadata: MetadataReport) {
        owner.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("ApplovinRewardedCachedAd - $error")
        owner.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

}
