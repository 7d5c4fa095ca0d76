package app.mediation

import com.vungle.warren.PlayAdCallback

/**
 * Banner play callback that holds the cached banner ad.
 */
class VungleCachedBannerCallback(val cachedBannerAd: CachedBannerAd2) : PlayAdCallback
