/*
 * Forwards AppLovin SDK callbacks for one interstitial to its AppLovinInterstitialAdapter. A
 * received ad completes the fetch future with success, and a load error completes it with a mapped
 * failure. Display, hide and click events go to the adapter's AdDisplay.
 */
package app.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AppLovinAdListener(val cachedAd: AppLovinInterstitialAdapter) : AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {
    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.reportImpression()
        // After the impression, metadata for this instance is requested through a callback bound
        // to the same adapter.
        cachedAd.metadataProvider.getMetadataForInstance(Constants.AdType.INTERSTITIAL, cachedAd.instanceId, AppLovinInterstitialMetadataCallback(cachedAd))
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        // The ad is stored before the future is set, so anything waiting on the result finds
        // loadedAd already filled.
        cachedAd.loadedAd = appLovinAd
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(i: Int) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestErrors.requestFailureMapper.map(i), "No ads available from Applovin")))
    }
}
