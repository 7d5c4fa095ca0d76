package com.fyber.fairbid.ads

import app.mediation.PlacementManagerHolder
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.internal.Constants

/** The host's rewarded placements: its listener, and the impression data of a placement's fill. */
object Rewarded {
    @JvmStatic
    fun setRewardedListener(listener: RewardedListener?) =
        PlacementManagerHolder.eventListeners().rewardedListener.set(listener)

    /** The data of the placement's fill, shown or not; null without one. */
    @JvmStatic
    fun getImpressionData(placementId: String): ImpressionData? = placementId.toIntOrNull()?.let {
        // Also null for an id that is not a decimal Int.
        PlacementManagerHolder.getPlacementsHandler().getImpressionData(it, Constants.AdType.REWARDED)
    }
}
