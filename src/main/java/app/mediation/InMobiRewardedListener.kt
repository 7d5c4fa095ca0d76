/*
 * Maps InMobi interstitial callbacks onto a cached rewarded ad. A successful load completes the
 * fetch future with a DisplayableFetchResult wrapping that ad, and a failed load completes it with
 * inMobiLoadFailure(message). Display, click, reward and dismiss events go to the ad's AdDisplay.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiRewardedListener(val rewardedAd: InMobiCachedRewardedAd,
                                 val fetchResult: SettableFuture<DisplayableFetchResult>) : InterstitialAdEventListener() {
    override fun onAdLoaded(ad: InMobiInterstitial) {
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, message: String) {
        fetchResult.set(inMobiLoadFailure(message))
    }

    override fun onAdDisplayed(ad: InMobiInterstitial) = rewardedAd.adDisplay.reportImpression()

    override fun onAdClicked(ad: InMobiInterstitial) = rewardedAd.adDisplay.reportAdClicked()

    override fun onRewarded(ad: InMobiInterstitial) {
        // The reward listener is only ever set to true here; no callback in this listener reports
        // a missed reward.
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdDismissed(ad: InMobiInterstitial) = rewardedAd.adDisplay.reportAdClosed()
}
