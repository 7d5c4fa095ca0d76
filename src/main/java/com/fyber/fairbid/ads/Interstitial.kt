package com.fyber.fairbid.ads

import app.mediation.PlacementManagerHolder
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.internal.Constants

/** The host's interstitial placements: its listener, and the impression data of a placement's fill. */
object Interstitial {
    @JvmStatic
    fun setInterstitialListener(listener: InterstitialListener?) =
        PlacementManagerHolder.eventListeners().interstitialListener.set(listener)

    /** The data of the placement's fill, shown or not; null without one. */
    @JvmStatic
    fun getImpressionData(placementId: String): ImpressionData? = placementId.toIntOrNull()?.let {
        // Also null for an id that is not a decimal Int.
        PlacementManagerHolder.getPlacementsHandler().getImpressionData(it, Constants.AdType.INTERSTITIAL)
    }
}
