package app.mediation

/**
 * Binds the interstitial listener base to AmazonRewardedAdapter and adds no behaviour of its own.
 */
class AmazonRewardedListener(rewardedAdapter: AmazonRewardedAdapter) :
        AbstractAmazonInterstitialListener<AmazonRewardedAdapter>(rewardedAdapter)
