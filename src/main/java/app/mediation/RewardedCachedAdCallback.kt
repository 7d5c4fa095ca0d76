package app.mediation

import com.chartboost.sdk.callbacks.RewardedCallback

/**
 * Chartboost rewarded callback bound to a [CachedAd].
 */
class RewardedCachedAdCallback(val cachedAd: CachedAd) : RewardedCallback {
}
