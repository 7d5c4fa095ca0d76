/*
 * Rewarded form of the Ogury listener wrapper; it adds reward reporting on the cached ad's
 * display.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

internal class OguryRewardedListener(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    cachedRewardedAd: OguryCachedRewardedAd
) : OguryAdListenerWrapper<OguryCachedRewardedAd>(fetchResult, cachedRewardedAd), OguryOptinVideoAdListener {
    /**
     * A reward value that is not a number, such as "five", is reported as 0, and the reward name
     * is kept.
     */
    override fun onAdRewarded(reward: OguryReward) =
        oguryCachedAd.adDisplay.reportUserRewarded(UserReward(reward.value.toIntOrNull() ?: 0, reward.name))
}
