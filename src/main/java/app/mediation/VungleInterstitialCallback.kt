package app.mediation

import com.vungle.warren.PlayAdCallback

/**
 * Vungle play callback bound to one cached interstitial adapter.
 */
class VungleInterstitialCallback(private val interstitialAd: CachedInterstitialAdapter):
    PlayAdCallback
