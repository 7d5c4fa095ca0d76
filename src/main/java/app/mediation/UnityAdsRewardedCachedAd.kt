/*
 * Unity Ads display adapter for a cached rewarded ad: when Unity's show call completes, it turns
 * the completion state into a reward flag and stores it in the AdDisplay's rewardListener.
 */
package app.mediation

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds

/**
 * [UnityAdsDisplayAdapter] for cached Unity rewarded ad, see [UnityAdsDisplayAdapter]
 */
class UnityAdsRewardedCachedAd(
    metadataProvider: UnityAdsInterceptor,
    adDisplay: AdDisplay,
    contextReference: ContextReference,
    placementId: String
) : UnityAdsDisplayAdapter(
    metadataProvider,
    adDisplay,
    contextReference,
    placementId
) {

    /**
     * The when has no else, so SKIPPED and COMPLETED are the full set of states; skipping grants
     * no reward and completion grants one.
     */
    override fun createShowCallback(): (UnityAds.UnityAdsShowCompletionState) -> Unit = { state ->
        val rewarded = when (state) {
            UnityAds.UnityAdsShowCompletionState.SKIPPED -> false
            UnityAds.UnityAdsShowCompletionState.COMPLETED -> true
        }
        Logger.debug(
            logName +
                    " - onUserRewarded($rewarded) called"
        )
        adDisplay.rewardListener.set(rewarded)
    }

    /**
     * Prefixes this class's debug lines, such as the onUserRewarded message above.
     */
    override val logName: String
        get() = "UnityAdsRewardedCachedAd"

    val adType: Constants.AdType
        get() = Constants.AdType.REWARDED
}
