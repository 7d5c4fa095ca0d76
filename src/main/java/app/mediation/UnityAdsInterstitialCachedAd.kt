/*
 * Interstitial form of the Unity Ads display adapter, supplying its ad type, log name and show
 * callback.
 */
package app.mediation

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.unity3d.ads.UnityAds

class UnityAdsInterstitialCachedAd(
        metadataProvider: UnityAdsInterceptor,
        adDisplay: AdDisplay,
        contextReference: ContextReference,
        placementId: String
) : UnityAdsDisplayAdapter(metadataProvider, adDisplay, contextReference, placementId) {
    val adType: Constants.AdType = Constants.AdType.INTERSTITIAL
    override val logName: String = "UnityAdsInterstitialCachedAd"

    /**
     * The show callback ignores the completion state, so finishing an interstitial triggers
     * nothing here.
     */
    override fun createShowCallback() = { _: UnityAds.UnityAdsShowCompletionState -> }
}
