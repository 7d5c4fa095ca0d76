/*
 * Chooses the Google banner AdSize for a set of banner options and screen, and turns the Android
 * ID into an upper-case MD5 hex string. The two functions share no state.
 */
package app.mediation

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.google.android.gms.ads.AdSize
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdUtils {

    fun getAdSize(
        activity: Activity,
        screenUtils: ScreenUtils,
        options: InternalBannerOptions?,
    ): AdSize {
        // MREC wins over every other option and returns before any display metrics are read.
        if (options?.bannerSize == BannerSize.MREC) {
            return AdSize.MEDIUM_RECTANGLE
        }

        val density =
            DisplayMetrics().apply { activity.windowManager.defaultDisplay.getMetrics(this) }
                .density
        val displayWidth =
            DisplayMetrics().apply { activity.windowManager.defaultDisplay.getMetrics(this) }
                .widthPixels

        return if (options?.isAdaptive == true) {
            // Width in dp is the width in pixels divided by density, truncated. For example, 1080
            // px at density 2.75 gives 392. Without a container or its width, the full display
            // width is used.
            val adWidth = options.container?.width?.let {
                (it / density).toInt()
            } ?: (displayWidth / density).toInt()

            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        } else {
            // Also reached when options is null.
            when {
                screenUtils.isTablet -> AdSize.LEADERBOARD
                else -> AdSize.BANNER
            }
        }
    }

    fun getHashedDeviceId(context: Context): String? {
        val androidId =
            context.contentResolver?.let {
                Settings.Secure.getString(
                    it,
                    Settings.Secure.ANDROID_ID
                )
            }

        var id: String? = null
        // A null ID, or a device name containing "generic", hashes the literal "emulator", so all
        // such devices share one result.
        val realId = if (androidId == null || Build.DEVICE.contains("generic")) {
            "emulator"
        } else {
            androidId
        }
        // Getting the MD5 digest is attempted up to two times
        var attempt = 0
        // If MD5 is missing, one more try is made. After two misses id stays null. An
        // ArithmeticException ends the loop with id as it stands.
        while (attempt < 2) {
            try {
                val messageDigest = MessageDigest.getInstance("MD5")
                messageDigest.update(realId.toByteArray())
                // Signum 1 keeps the number non-negative, and %032X zero-pads it to 32 hex digits,
                // the full 16-byte digest.
                id = String.format(
                    Locale.US, "%032X",
                    BigInteger(1, messageDigest.digest())
                )
            } catch (e: NoSuchAlgorithmException) {
                attempt++
                continue
            } catch (e: ArithmeticException) {
            }
            break
        }

        return id
    }
}
