package com.fyber.fairbid.ads

import app.mediation.PlacementManagerHolder
import com.fyber.fairbid.ads.banner.BannerListener

/** The host's banners: its listener, and the destroy of a placement's banner. */
object Banner {
    @JvmStatic
    fun setBannerListener(listener: BannerListener?) = PlacementManagerHolder.getBannerListeners().listenerRef.set(listener)

    /** Takes the placement's banner off the screen for good. */
    @JvmStatic
    fun destroy(placementId: String) {
        // An id that is not a decimal Int, or lies outside Int range, is ignored without a word;
        // "007" is read as 7.
        placementId.toIntOrNull()?.let { PlacementManagerHolder.container.adRequestManager.destroyBanner(it) }
    }
}
