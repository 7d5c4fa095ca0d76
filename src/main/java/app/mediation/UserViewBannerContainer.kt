/*
 * Puts the banner inside a caller-supplied view group, filling it and centered horizontally, and
 * on detach removes it from whatever parent it has.
 */
package app.mediation

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.internal.BannerView

class UserViewBannerContainer(private val userView: ViewGroup) : BannerContainer {
    override fun onBannerCreated(bannerView: BannerView) {
        // noop
    }

    /**
     * The activity argument is not used, because the banner always goes into userView.
     */
    override fun attachBanner(bannerView: BannerView, activity: Activity) {
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        userView.addView(
            bannerView,
            layoutParams
        )
    }

    override fun detachBanner(bannerView: BannerView) {
        // When there is no parent, or the parent is not a ViewManager, the safe cast yields null
        // and nothing is removed.
        val parent = bannerView.parent
        (parent as? ViewManager)?.removeView(bannerView)
    }
}
