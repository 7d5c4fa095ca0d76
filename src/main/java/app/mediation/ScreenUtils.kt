package app.mediation

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

/**
 * ScreenUtils is a set of utils to support calculations related to UI parameters,
 * like DPi/Pixel conversions
 */
class ScreenUtils(private val context: Context) {

    private val density: Float = context.resources.displayMetrics.density

    private val isTabletLazy = lazy {
        val screenLayout = context.resources.configuration.screenLayout
        // The mask isolates the size bits, so both LARGE and XLARGE count as tablet.
        val screenSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Requires an exact 300x250 pixel match in either orientation.
     */
    private val isSmartphoneWith300x250Screen = lazy {
        val widthPixels = context.resources.displayMetrics.widthPixels
        val heightPixels = context.resources.displayMetrics.heightPixels
        (widthPixels == 300 && heightPixels == 250)
                || (heightPixels == 300 && widthPixels == 250)
    }

    /**
     * Converts the [dp] param into a px value
     */
    fun dpToPx(dp: Int): Int {
        // Adding 0.5 rounds to the nearest pixel for non-negative input. For example, 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return ((dp * density) + 0.5f).toInt()
    }

    /** The width of the activity's display, in pixels. */
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

    val isTablet: Boolean
        get() = isTabletLazy.value
}
