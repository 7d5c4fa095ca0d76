package app.mediation

/**
 * Only binds the Verve interstitial adapter to the shared interstitial base.
 */
class VerveInterstitialAdapterWrapper(interstitialAdapter: VerveInterstitialAdapter) :
    AbstractInterstitialAdapter<VerveInterstitialAdapter>(interstitialAdapter)
