/*
 * Extensions on FetchOptions that find the matching network model and name the ad type for
 * reporting.
 */
package app.mediation

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

/**
 * Null for a missing or dummy placement; otherwise the first network model across all ad units
 * matching name, ad type and instance id.
 */
fun FetchOptions.findNetworkModel(): NetworkModel? = placement
    ?.takeUnless { it == Placement.DUMMY_PLACEMENT }
    ?.adUnits
    ?.flatMap { it.networkModels }
    ?.find {
        it.name == networkName && it.adType == adType && it.instanceId == networkInstanceId
    }

fun FetchOptions.getAdTypeName(): String {
    return when (adType) {
        // A banner of MREC size is named "MREC"; everything else uses adType.toString().
        Constants.AdType.BANNER -> when (internalBannerOptions?.bannerSize) {
            BannerSize.MREC -> "MREC"
            else -> adType.toString()
        }

        else -> adType.toString()
    }
}
