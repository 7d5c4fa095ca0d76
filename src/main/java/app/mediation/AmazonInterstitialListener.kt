package app.mediation

/**
 * Binds the interstitial adapter base to AmazonRewardedAdapter and adds no behaviour of its own.
 */
class AmazonInterstitialListener(rewardedAdapter: AmazonRewardedAdapter) :
        AbstractInterstitialAdapter<AmazonRewardedAdapter>(rewardedAdapter)
