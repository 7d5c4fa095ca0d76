/*
 * Shows a banner view in a PopupWindow anchored to the activity's decor root view, placed at the
 * top or bottom of the screen depending on bannerOptions.position. attachBanner records the
 * activity, orientation and notch height, then either shows an existing popup at once or sets
 * pendingShow. onBannerCreated then builds the popup, picks its window type and insets, and shows
 * it. After showing, a one-shot layout listener on the popup's container reads the real size,
 * applies any size reported by onSizeChange, registers the decor-view layout and dismiss
 * listeners, and calls updatePosition. Decor layouts that flip orientation re-read insets and
 * reposition; dismissal removes the decor listener.
 */
package app.mediation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
import android.widget.PopupWindow
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.PopupWindowCompatLayoutType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * A [BannerContainer] that show/hide ads as a pop-up over the activity.
 */
internal class PopupBannerContainer(
    private val bannerOptions: InternalBannerOptions,
    private val screenUtils: ScreenUtils,
    private val bannerController: BannerController
) : BannerContainer,
    View.OnLayoutChangeListener,
    PopupWindow.OnDismissListener,
    BannerWrapper.OnSizeChangeListener {

    /**
     * One-shot listener on the popup's container: it waits for the first layout with a nonzero
     * width, then settles the final size and starts tracking the decor view.
     */
    private val layoutChangeListener = object : View.OnLayoutChangeListener {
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
            if (v.width > 0) {
                // Removed first so later layouts, including those caused by the update below,
                // don't run this block again; showPopup and onSizeChange add it back when needed.
                v.removeOnLayoutChangeListener(this)
                // The override values come from onSizeChange: a positive value is an explicit
                // pixel size, -1 (MATCH_PARENT) uses the full display and 0 keeps the measured
                // size. For example, -1 on a display 1080 pixels wide gives 1080.
                val contentWidth = when {
                    overrideWidth > 0 -> overrideWidth
                    overrideWidth == -1 -> Resources.getSystem().displayMetrics.widthPixels
                    else -> v.width
                }

                val contentHeight = when {
                    overrideHeight > 0 -> overrideHeight
                    overrideHeight == -1 -> Resources.getSystem().displayMetrics.heightPixels
                    else -> v.height
                }

                // Reset so a later pass without a fresh onSizeChange falls back to the measured
                // view size.
                overrideWidth = 0
                overrideHeight = 0

                val window = activity?.window
                val popupWindow = popupWindow

                if (window != null && popupWindow != null) {
                    // Decor-view layouts drive onLayoutChange for rotation handling; onDismiss
                    // removes this registration.
                    window.decorView.addOnLayoutChangeListener(this@PopupBannerContainer)
                    popupWindow.setOnDismissListener(this@PopupBannerContainer)
                    updatePosition(contentWidth, contentHeight)
                }
            }
        }
    }

    private var popupWindow: PopupWindow? = null
    private var activity: Activity? = null
    /**
     * Set when attachBanner runs before any popup exists; onBannerCreated reads it and clears it.
     */
    private var pendingShow = false

    private var bannerView: BannerView? = null

    /**
     * Last size from onSizeChange; layoutChangeListener reads it once and then zeroes it.
     */
    private var overrideHeight = 0
    private var overrideWidth = 0
    /**
     * True when the reported height is MATCH_PARENT, which makes bottom placement use the full
     * root height.
     */
    private var matchParentHeight = false
    private var systemUiFlags = 0
    /**
     * Atomic so that compareAndSet in onLayoutChange fires once per real orientation flip.
     */
    private val isLandscape = AtomicBoolean(false)

    /**
     * Read from the anchor view only in short-edges cutout or notch mode; otherwise they stay 0.
     */
    private var bottomInset = 0
    private var topInset = 0

    /**
     * Notch height from attachBanner, or -1 when no notch was found; the branches testing
     * notchSize >= 0 treat it as a notch flag.
     */
    private var notchSize = 0

    override fun onBannerCreated(bannerView: BannerView) {
        // Builds a popup only when a show is pending, the banner isn't destroyed and no popup is
        // already showing; otherwise nothing happens.
        if (pendingShow && !bannerView.destroyed.get() && popupWindow?.isShowing != true) {
            // Starts at the ad width with wrapped height; updatePosition later applies the real
            // size.
            popupWindow = PopupWindow(bannerView, bannerView.adWidth, WRAP_CONTENT)
            bannerView.setOnSizeChangeListener(this)
            // 0 turns off the popup's window animation.
            popupWindow?.animationStyle = 0
            val localActivity = activity
            val window = localActivity?.window
            if (localActivity != null && window != null) {
                systemUiFlags = if (notchSize >= 0) {
                    window.attributes.systemUiVisibility
                } else {
                    @Suppress("DEPRECATION")
                    window.attributes.flags
                }
                popupWindow?.contentView?.systemUiVisibility = systemUiFlags

                val layoutInDisplayCutoutMode = InsetCompat.isLayoutInDisplayCutoutShortEdges(window)
                        || NotchUtils.hasNotch(localActivity)

                // Cutout or notch mode uses a sub panel and records insets so the offsets clear
                // the cutout; otherwise API 28 and up get an attached dialog type and older
                // versions a sub panel.
                val windowType = when {
                    layoutInDisplayCutoutMode -> {
                        bottomInset = InsetCompat.getBottomInset(getAnchorView())
                        topInset = InsetCompat.getTopInset(getAnchorView())
                        TYPE_APPLICATION_SUB_PANEL
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> TYPE_APPLICATION_ATTACHED_DIALOG
                    else -> TYPE_APPLICATION_SUB_PANEL
                }

                PopupWindowCompatLayoutType.setWindowLayoutType(popupWindow, windowType)
                showPopup(bannerView, layoutInDisplayCutoutMode)
                // Cleared only on this path; a null activity or window throws before reaching it.
                pendingShow = false
            } else {
                throw IllegalStateException("PopupViewPopupContainer - either activity or window was null")
            }
        }
    }

    /**
     * Must run before onBannerCreated, which relies on the activity and pendingShow set here.
     */
    override fun attachBanner(bannerView: BannerView, activity: Activity) {
        this.bannerView = bannerView
        this.activity = activity
        isLandscape.set(activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        // The second element of the array returned by reflection is used as the height; any
        // failure leaves [0, 0], so a detected notch still gives notchSize 0, not -1.
        notchSize = if (NotchUtils.hasNotch(bannerView.context)) {
            var result = intArrayOf(0, 0)
            try {
                val huaweiClass = activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                result = huaweiClass.getMethod("getNotchSize").invoke(huaweiClass) as IntArray
            } catch (ignore: Throwable) {}

            result[1]
        } else {
            -1
        }

        // An existing popup is shown again at once; otherwise showing waits for onBannerCreated.
        if (popupWindow != null) {
            val layoutInDisplayCutoutMode = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)
                    || NotchUtils.hasNotch(activity)
            showPopup(bannerView, layoutInDisplayCutoutMode)
        } else {
            pendingShow = true
        }
    }

    override fun detachBanner(bannerView: BannerView) {
        // Clearing this keeps a later onBannerCreated from showing the popup; dismissing triggers
        // onDismiss.
        pendingShow = false
        if (canShow()) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Centers the popup horizontally, recomputes the vertical offset and resizes the popup in
     * place.
     */
    private fun updatePosition(contentWidth: Int, contentHeight: Int) {
        val bannerViewLocal = bannerView
            ?: throw IllegalStateException("PopupViewPopupContainer - Unable to update the PopUpLayout: bannerView was null")

        val yOffset = calculateYOffset(bannerViewLocal)
        // For example, root width 1080 and content width 728 give xOffset (1080 - 728) / 2 = 176;
        // a content width of 0 or less keeps 0.
        val xOffset = if (contentWidth > 0) {
            activity?.run {
                val rootWidth = window?.decorView?.rootView?.width ?: screenUtils.getScreenWidth(this)
                (rootWidth - contentWidth) / 2
            } ?: throw IllegalStateException("PopupViewPopupContainer - activity was null")
        } else {
            0
        }

        if (canShow()) {
            // With a notch, clipping is turned off so the popup can extend into the cutout area.
            if (notchSize >= 0) {
                popupWindow?.isClippingEnabled = false
            }
            popupWindow?.update(getAnchorView(), xOffset, yOffset, contentWidth, contentHeight)
        }
    }

    @SuppressLint("RtlHardcoded")
    private fun showPopup(view: BannerView, layoutInDisplayCutoutMode: Boolean) {
        // Before the first layout, only an explicit positive override width centers the popup;
        // otherwise x starts at 0 and updatePosition corrects it.
        val xOffset = if (overrideWidth > 0) {
            activity?.run {
                val rootWidth = window?.decorView?.rootView?.width ?: screenUtils.getScreenWidth(this)
                (rootWidth - overrideWidth) / 2
            } ?: throw IllegalStateException("PopupViewPopupContainer - activity was null")
        } else {
            0
        }
        val yOffset = calculateYOffset(view)

        popupWindow?.isTouchable = true
        if (layoutInDisplayCutoutMode) {
            popupWindow?.isClippingEnabled = false
        }

        // Nothing is shown on a finishing activity; the banner is destroyed through the controller
        // instead.
        if (activity?.isFinishing == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The safe call yields null only when popupWindow is null, so run repositions the
                // popup whenever it exists, using its current size; the layout listener
                // repositions again once the view is measured.
                popupWindow?.showAsDropDown(
                    getAnchorView(),
                    xOffset,
                    yOffset,
                    Gravity.CENTER
                )?.run {
                    updatePosition(popupWindow?.width ?: 0, popupWindow?.height ?: 0)
                }
            } else {
                @Suppress("DEPRECATION")
                popupWindow?.showAsDropDown(getAnchorView(), xOffset, yOffset)?.run {
                    updatePosition(popupWindow?.width ?: 0, popupWindow?.height ?: 0)
                }
            }
        } else {
            Logger.debug(
                "PopupViewPopupContainer - The banner can't be shown as the activity is either finished " +
                        "or being finished right now. We're destroying the banner so we can show it again later" +
                        " and keep the SDK on a 'good' state."
            )
            bannerController.destroyBanner(view.placementId)
        }

        // give the popup's container the content ID and listen to its layout changes
        val animationView = popupWindow?.contentView?.parent as? ViewGroup
            ?: (view.rootView as? ViewGroup)
        animationView?.id = android.R.id.content
        animationView?.addOnLayoutChangeListener(layoutChangeListener)
    }

    private fun canShow(): Boolean {
        // Used as the guard before dismissing or updating the popup.
        return activity?.isFinishing == false && popupWindow != null
    }

    /**
     * Falls back to screenUtils when there is no decor root view; throws only when the activity is
     * null.
     */
    private fun getRootHeight(): Int {
        return activity?.window?.decorView?.rootView?.height
            ?: activity?.run { screenUtils.getScreenHeight(this) }
            ?: throw IllegalStateException("PopupViewPopupContainer - activity was null")
    }

    private fun calculateYOffset(view: BannerView): Int {
        val rootHeight = getRootHeight()
        val rootWidth = activity?.run {
            window?.decorView?.rootView?.width ?: screenUtils.getScreenWidth(this)
        } ?: throw IllegalStateException("PopupViewPopupContainer - activity was null")
        // Taller than wide counts as portrait, and only then is the notch height added; max turns
        // the -1 no-notch value into 0.
        val notchExtra = if (rootHeight > rootWidth) {
            // current orientation is portrait - we need to fix the offset on some Huawei devices
            max(0, notchSize)
        } else {
            0
        }

        // Offsets are relative to the bottom edge of the anchor, which is the decor root, so
        // negative values move up. Bottom: ad height 150, bottomInset 60 and notch 0 give -210.
        // Top: root 2000, topInset 80 and notch 40 give -1960.
        val yOffset = if (bannerOptions.position == Gravity.BOTTOM) {
            var contentHeight = view.adHeight.takeIf { it > 0 }
            // Height order: full root height for MATCH_PARENT, then a positive ad height, then
            // 90dp on tablets, else 50dp.
            contentHeight = when {
                matchParentHeight -> getRootHeight()
                contentHeight != null -> contentHeight
                screenUtils.isTablet() -> screenUtils.dpToPx(90)
                else -> screenUtils.dpToPx(50)
            }

            -contentHeight - bottomInset + notchExtra
        } else {
            -getRootHeight() + topInset - notchExtra
        }
        return yOffset
    }

    private fun getAnchorView(): View {
        // Both updatePosition and showPopup anchor to this view, so a missing activity or window
        // throws here.
        val window = (activity ?: throw IllegalStateException("PopupViewPopupContainer - activity was null")).window
        return window?.decorView?.rootView
            ?: throw IllegalStateException("PopupViewPopupContainer - window was null")
    }

    override fun onDismiss() {
        // Stops the rotation tracking that layoutChangeListener registered.
        activity?.window?.decorView?.removeOnLayoutChangeListener(this)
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
        // Acts only while the popup is showing. For example, with isLandscape false and a new
        // 2000x1080 layout whose width changed, compareAndSet(false, true) succeeds once; resizes
        // that keep the orientation are ignored.
        if (popupWindow?.isShowing == true) {
            val oldWidth = oldRight - oldLeft
            val newWidth = right - left
            val newHeight = bottom - top

            val isCurrentLandscape = newWidth > newHeight
            if (oldWidth != newWidth && isLandscape.compareAndSet(!isCurrentLandscape, isCurrentLandscape)) {
                val localActivity = activity
                val popUp = popupWindow
                if (localActivity != null && popUp != null) {
                    // Insets are re-read in short-edges cutout mode or with a notch, matching how
                    // show() first set them.
                    if (InsetCompat.isLayoutInDisplayCutoutShortEdges(localActivity.window)
                            || NotchUtils.hasNotch(localActivity)) {
                        bottomInset = InsetCompat.getBottomInset(getAnchorView())
                        topInset = InsetCompat.getTopInset(getAnchorView())
                    }
                    // Reuses the popup's current width and height, so only the offsets and insets
                    // change.
                    updatePosition(popUp.width, popUp.height)
                } else {
                    throw IllegalStateException("PopupViewPopupContainer - either activity or popUpWindow was null")
                }
            }
        }
    }

    /**
     * Stores the size for the next pass of layoutChangeListener; while showing, reapplies the
     * system UI flags and re-adds the one-shot listener so the new size takes effect on the next
     * layout.
     */
    override fun onSizeChange(width: Int, height: Int) {
        overrideWidth = width
        overrideHeight = height
        matchParentHeight = height == MATCH_PARENT

        if (popupWindow?.isShowing == true) {
            popupWindow?.let { it.contentView.systemUiVisibility = systemUiFlags }
            val animationView = popupWindow?.contentView?.parent as? ViewGroup
                ?: (bannerView?.rootView as? ViewGroup)
            animationView?.id = android.R.id.content
            animationView?.addOnLayoutChangeListener(layoutChangeListener)
        }
    }
}
