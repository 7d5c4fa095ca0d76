package app.mediation

import com.amazon.device.ads.DTBAdInterstitialListener

/**
 * Base Amazon interstitial listener, bound to one fetcher adapter.
 */
abstract class AbstractInterstitialAdapter<AdAdapter : AmazonInterstitialFetcher>(
    val adAdapter: AdAdapter
) : DTBAdInterstitialListener
