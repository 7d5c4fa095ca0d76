/*
 * Adapts a marketplace banner, which may be null, to BannerWrapper. bannerContainerView is the
 * view that is shown, while size, refresh and destroy calls go to the banner.
 */
package app.mediation

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerAd

class MarketplaceBannerWrapper(
    private val marketplaceBanner: MarketplaceBannerAd?,
    private val bannerContainerView: BannerContainerView
): BannerWrapper {

    private var sizeChangeListener: OnSizeChangeListener? = null

    /**
     * A null banner makes the view unavailable, refresh false and the size 0 by 0.
     */
    override fun isViewAvailable(): Boolean = marketplaceBanner != null

    override fun canRefresh(): Boolean = marketplaceBanner?.canRefresh() ?: false

    /**
     * Returns true even when there is no banner to destroy.
     */
    override fun destroyBanner(force: Boolean): Boolean {
        marketplaceBanner?.destroy()

        return true
    }

    override fun onBannerAttachedToView() = super.onBannerAttachedToView()

    override fun setSizeChangeListener(listener: OnSizeChangeListener?) {
        sizeChangeListener = listener
    }

    override fun getRealBannerView(): View = bannerContainerView

    override fun getAdWidth(): Int = marketplaceBanner?.adWidth ?: 0

    override fun getAdHeight(): Int = marketplaceBanner?.adHeight ?: 0

    /**
     * Reported as full width whatever the banner's size.
     */
    override fun isUsingFullWidth(): Boolean = true

}
