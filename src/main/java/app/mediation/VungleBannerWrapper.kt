/*
 * Adapts a VungleBanner to BannerWrapper: it exposes the banner as its view at wrap-content size,
 * renders it when attached and destroys it on request.
 */
package app.mediation

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.vungle.warren.VungleBanner

class VungleBannerWrapper(private val banner: VungleBanner) : BannerWrapper {
    override fun isViewAvailable(): Boolean {
        return true
    }

    /**
     * Size changes are never reported to the listener.
     */
    override fun setSizeChangeListener(sizeChangeListener: BannerWrapper.OnSizeChangeListener?) {
        // no-op
    }

    override fun getRealBannerView(): View {
        return banner
    }

    override fun canRefresh(): Boolean {
        return true
    }

    override fun isUsingFullWidth(): Boolean {
        return false
    }

    /**
     * WRAP_CONTENT is a layout constant, not a pixel width, and the same holds for the height.
     */
    override fun getAdWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * changingConfigurations is ignored, so the ad is always destroyed and true is returned.
     */
    override fun destroyBanner(changingConfigurations: Boolean): Boolean {
        banner.destroyAd()
        return true
    }

    override fun onBannerAttachedToView() {
        // We use this hook to start rendering the ad
        banner.renderAd()
    }

}
