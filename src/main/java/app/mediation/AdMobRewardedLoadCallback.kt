/*
 * Completes a fetch future from an AdMob rewarded load: a loaded ad is stored in the cached
 * holder, which then becomes the fetch result, while a load error becomes a failure result
 * instead.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedLoadCallback(
    cachedAd: CachedAdMobRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAdLoadCallback() {
    private val cachedAd: CachedAdMobAd<RewardedAd> = cachedAd
    /**
     * Both fields point to the same holder; this one keeps the rewarded type so the loaded
     * instance can be set on it.
     */
    private val rewardedAd = cachedAd

    override fun onAdLoaded(ad: RewardedAd) {
        // The instance is stored before the future is set, so listeners on the future find the ad
        // already in the holder.
        rewardedAd.rewardedAdInstance = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        fetchResult.set(googleLoadFailure(error))
    }
}
