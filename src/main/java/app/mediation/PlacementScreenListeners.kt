package app.mediation

import android.view.View
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.sdk.R

/** Forwards the rewarded callbacks of the managed placement to [manager], as [PlacementScreenInterstitialListener] does the interstitial ones. */
internal class PlacementScreenRewardedListener(manager: FullScreenPlacementDetails) :
    RewardedListener, InterstitialListener by PlacementScreenInterstitialListener(manager) {
    /**
     * Completion changes no screen state. Every other callback goes to the delegated interstitial
     * listener, which does its own placement filtering.
     */
    override fun onCompletion(placementId: String, userRewarded: Boolean) = Unit
}

/**
 * Tells the banner placement screen [fragment] of its placement's banner: shown (Destroy enabled, the space for the
 * banner kept), or failed (back to idle, with the no-fill panel).
 */
internal class BannerPlacementCallback(private val fragment: BannerPlacementFragment) : BannerListener {
    /**
     * Each callback that acts checks this first, so events for other placements change nothing on
     * this screen.
     */
    private fun isScreenPlacement(placementId: String) = fragment.testSuitePlacement.placementIdString == placementId

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        if (!isScreenPlacement(placementId)) return
        with(fragment) {
            progressSpinnerPlacementShow.visibility = View.GONE
            // An MREC leaves the placeholder hidden. Only other banner sizes reserve space.
            if (!testSuitePlacement.isMrec) bannerSpacePlaceHolderView.visibility = View.VISIBLE
            destroyPlacementButton.isEnabled = true
            destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
        }
    }

    override fun onError(placementId: String, error: BannerError) {
        if (isScreenPlacement(placementId)) fragment.showIdleState()
    }

    override fun onLoad(placementId: String) = Unit

    override fun onClick(placementId: String) = Unit

    override fun onRequestStart(placementId: String) = Unit
}
