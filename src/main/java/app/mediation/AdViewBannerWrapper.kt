/*
 * Adapts a Google Mobile Ads AdView to the BannerWrapper interface so mediation code can size,
 * show, refresh and destroy it. Width and height come from the view's AdSize, converted to pixels
 * with the view's own context.
 */
package app.mediation

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdViewBannerWrapper(
    val banner: AdView
) : BannerWrapper {
    /**
     * Refresh is allowed for every instance, whatever the ad's state.
     */
    override fun canRefresh(): Boolean {
        return true
    }

    /**
     * The changingConfigurations flag is ignored. The view is always destroyed and true returned.
     */
    override fun destroyBanner(changingConfigurations: Boolean): Boolean {
        banner.destroy()
        return true
    }

    override fun getAdHeight(): Int {
        // When no AdSize is set, WRAP_CONTENT is returned instead of a pixel count, so callers
        // must accept that negative layout constant as well as real sizes.
        return banner.adSize?.getHeightInPixels(banner.context) ?: ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdWidth(): Int {
        return banner.adSize?.getWidthInPixels(banner.context) ?: ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getRealBannerView(): View {
        return banner
    }

    override fun isUsingFullWidth(): Boolean {
        // An unset AdSize counts as not full width.
        return banner.adSize?.isFullWidth ?: false
    }

    override fun isViewAvailable(): Boolean {
        return banner != null
    }

    override fun onBannerAttachedToView() {
        super.onBannerAttachedToView()
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {

    }
}
