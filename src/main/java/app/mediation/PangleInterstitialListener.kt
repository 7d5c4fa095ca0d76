package app.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

/**
 * The ad event listener for Pangle interstitial ads
 */
class PangleInterstitialListener(val pangleInterstitialAdapter: InterstitialFetcher) : PAGInterstitialAdInteractionListener
