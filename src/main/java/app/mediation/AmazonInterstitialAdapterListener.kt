package app.mediation

/**
 * Only binds the Amazon interstitial adapter to the shared interstitial base.
 */
class AmazonInterstitialAdapterListener(interstitialAdapter: AmazonInterstitialAdapter) :
    AbstractAmazonInterstitialListener<AmazonInterstitialAdapter>(interstitialAdapter)
