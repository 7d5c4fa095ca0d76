/*
 * Completes the Pangle rewarded adapter's fetch future. On success it stores the ad first, then
 * sets a result wrapping the adapter; on an error it sets pangleLoadFailure's result for the code
 * and message.
 */
package app.mediation

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class PangleRewardedLoadListener(private val pangleRewardedAdapter: PangleRewardedAdapter) : PAGRewardedAdLoadListener {
    override fun onAdLoaded(ad: PAGRewardedAd) {
        pangleRewardedAdapter.ad = ad
        pangleRewardedAdapter.fetchResult.set(DisplayableFetchResult(pangleRewardedAdapter))
    }

    override fun onError(code: Int, message: String) {
        pangleRewardedAdapter.fetchResult.set(pangleLoadFailure(code, message))
    }
}
