package app.mediation

import com.chartboost.sdk.callbacks.InterstitialCallback

/**
 * Chartboost interstitial callbacks bound to a single cached interstitial.
 */
internal class ChartboostInterstitialListener(
    private val cachedAd: CachedInterstitialAd2
) : InterstitialCallback
