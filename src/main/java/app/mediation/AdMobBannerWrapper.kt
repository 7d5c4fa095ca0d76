/*
 * Exposes a loaded AdMob AdView through the BannerWrapper interface, reading its width, height and
 * full-width flag from the view's AdSize.
 */
package app.mediation

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.common.banner.BannerWrapper
import com.google.android.gms.ads.AdView

class AdMobBannerWrapper(
    private val adView: AdView,
): BannerWrapper {
    override fun isViewAvailable(): Boolean {
        return true
    }

    override fun canRefresh(): Boolean {
        return true
    }

    /**
     * Destroys the AdView whatever the value of force and always reports success.
     */
    override fun destroyBanner(force: Boolean): Boolean {
        adView.destroy()
        return true
    }

    override fun onBannerAttachedToView() {
        super.onBannerAttachedToView()
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
    }

    override fun getRealBannerView(): View {
        return adView
    }

    override fun getAdWidth(): Int {
        // When the AdView has no AdSize yet, WRAP_CONTENT (-2) is returned in place of a pixel
        // width, so callers must not treat the value as a real size.
        return adView.adSize?.getWidthInPixels(adView.context) ?: ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getAdHeight(): Int {
        return adView.adSize?.getHeightInPixels(adView.context) ?: ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isUsingFullWidth(): Boolean {
        return adView.adSize?.isFullWidth ?: false
    }
}
