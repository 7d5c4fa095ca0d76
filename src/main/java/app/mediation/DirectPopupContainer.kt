/*
 * Places a banner directly over the activity content with addContentView, using the gravity from
 * the banner options, and moves it below a display cutout when it sits at the top. It watches the
 * window's decor view for layout changes, and when the width changes it removes the banner and
 * attaches it again, so the new layout gets fresh parameters and insets. The banner and a weak
 * activity reference are kept from attachBanner for that re-attach. detachBanner removes the view
 * and the layout listener.
 */
package app.mediation

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import java.lang.ref.WeakReference

class DirectPopupContainer(private val bannerOptions: InternalBannerOptions) : BannerContainer,
    View.OnLayoutChangeListener {
    private var banner: BannerView? = null
    /**
     * Held weakly so the container does not keep the activity alive; once it is cleared, a layout
     * change can no longer re-attach the banner.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun onBannerCreated(bannerView: BannerView) {
        // noop
    }

    override fun attachBanner(bannerView: BannerView, activity: Activity) {
        this.banner = bannerView
        this.activityRef = WeakReference(activity)

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Horizontal centering is combined with the configured position, e.g. Gravity.TOP
            // gives TOP | CENTER_HORIZONTAL, a banner centered across the top.
            gravity = Gravity.CENTER_HORIZONTAL or bannerOptions.position
        }

        val hasNotch = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)
        // onLayoutChange removes this listener before it calls attachBanner again, so the listener
        // is registered once more on each re-attach.
        activity.window.decorView.addOnLayoutChangeListener(this)
        if (hasNotch) {
            // Only a TOP position gets a margin; any other position keeps zero margins even when
            // there is a cutout.
            when (bannerOptions.position) {
                Gravity.TOP -> {
                    val topInset = InsetCompat.getTopInset(activity.window.decorView.rootView)
                    params.setMargins(0, topInset, 0, 0)
                }
            }
        }

        activity.addContentView(bannerView, params)
    }

    override fun detachBanner(bannerView: BannerView) {
        // A banner with no parent is left alone, and nothing is removed.
        val parent = bannerView.parent
        if (parent != null) {
            (parent as ViewManager).removeView(bannerView)
            activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
        }
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A rotation swaps width and height, so a width change such as 1080 to 2340 counts as an
        // orientation change; a change in height only does not re-attach the banner.
        val orientationWasChanged = oldRight - oldLeft != right - left

        if (orientationWasChanged) {
            val banner = banner
            if (banner != null) {
                // Remove the listener; attachBanner registers it again
                activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
                // Remove the banner from the old layout
                (banner.parent as ViewGroup).removeView(banner)
                // Add the banner into the new layout
                val activity = activityRef?.get()
                // If the activity is gone, the banner stays removed and only an error is logged.
                if (activity != null) {
                    attachBanner(banner, activity)
                } else {
                    Logger.error("DirectPopupContainer - The activity reference is null, unable to update the banner")
                }
            }
        }
    }
}
