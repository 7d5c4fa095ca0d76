/*
 * Passes a Pangle interstitial's show, click and dismiss events on to the adapter's AdDisplay as
 * impression, click and close reports.
 */
package app.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

/**
 * The ad event listener for Pangle interstitial ads
 */
internal class PangleInterstitialListener(val pangleInterstitialAdapter: PangleInterstitialAdapter) : PAGInterstitialAdInteractionListener {
    /**
     * The ad being shown is what counts as the impression.
     */
    override fun onAdShowed() = pangleInterstitialAdapter.adDisplay.reportImpression()

    override fun onAdClicked() = pangleInterstitialAdapter.adDisplay.reportAdClicked()

    override fun onAdDismissed() = pangleInterstitialAdapter.adDisplay.reportAdClosed()
}
