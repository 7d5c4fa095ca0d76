package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Holds the rewarded ad and the fetch future it was created with.
 */
class MintegralRewardedListener(
    val rewardedAd: MintegralRewardedAd,
    val fetchResult : SettableFuture<DisplayableFetchResult>
) : RewardVideoListener {







}
