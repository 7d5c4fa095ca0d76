package app.mediation

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener

/**
 * Holds the adapter it reports load results to.
 */
class PangleRewardedLoadListener(private val pangleRewardedAdapter: PangleRewardedAdapter) : PAGRewardedAdLoadListener {

}
