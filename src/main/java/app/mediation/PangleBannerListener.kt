/*
 * Forwards Pangle banner interaction events to the adapter's display: showing marks it displayed,
 * a click is reported, and dismissal is ignored.
 */
package app.mediation

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener

class PangleBannerListener(private val pangleBannerAdapter: PangleBannerAdapter) : PAGBannerAdInteractionListener {
    override fun onAdShowed() {
        pangleBannerAdapter.adDisplay.adDisplayedListener.set(true)
    }

    override fun onAdClicked() = pangleBannerAdapter.adDisplay.reportAdClicked()

    override fun onAdDismissed() {
    }
}
