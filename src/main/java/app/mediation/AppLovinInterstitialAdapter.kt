/*
 * Shows an AppLovin interstitial that has already been loaded. Each show builds a new AppLovin
 * interstitial view, attaches the one shared listener for click and display events, and renders
 * the ad held in loadedAd.
 */
package app.mediation

import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * The ad adapter for AppLovin interstitial ads
 */
class AppLovinInterstitialAdapter(
    val instanceId: String,
    val context: Context,
    val applovinSdk: AppLovinSdk,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    metadataProvider: AppLovinInterceptor,
    val adDisplay: AdDisplay,
) : InterstitialAdAdapter() {
    /**
     * Show renders this ad as it is, so it has to be set before show is called.
     */
    var loadedAd: AppLovinAd? = null
    val metadataProvider: MetadataProvider = metadataProvider
    val adListener = AppLovinAdListener(this)
    /**
     * Reports the ad as available no matter what, without checking loadedAd.
     */
    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        AppLovinInterstitialAd.create(applovinSdk, context).apply {
            setAdClickListener(adListener)
            setAdDisplayListener(adListener)
        }.showAndRender(loadedAd)
        // Returns the AdDisplay passed to the constructor, the same instance on every call.
        return adDisplay
    }
}
