/*
 * Builds a new map of app, device and user details each time collectParams is called. It reads
 * from the injected id, screen and tracking helpers, the start options and static platform
 * utilities. Optional values (Amazon id, language, user id, advertising id, app set id and its
 * scope) are added only when present, so consumers must handle missing keys. The call can block
 * its thread for up to five seconds while waiting for the app set id.
 */
package app.mediation

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.user.UserInfo
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Provides a map of app/device info.
 */
class DeviceInfoProvider(
    context: Context,
    private val idUtils: IdUtils,
    private val screenUtils: ScreenUtils,
    private val trackingIDsUtils: TrackingIdsUtils,
    private val genericUtils: Utils,
    private val fairBidStartOptions: FairBidStartOptions
) : ParamsProvider {
    /**
     * Only the application context is kept, and it is used for the name, version, package, country
     * and locale lookups.
     */
    private val appContext = context.applicationContext

    @Suppress("ComplexMethod")
    override fun collectParams(): Map<String, Any?> {
        // Each call gets its own map, and values such as app_id may be null.
        val map: MutableMap<String, Any?> = HashMap()
        // The amazon_device_id key is only present on Amazon devices.
        if (genericUtils.isRunningOnAmazonDevice) {
            map["amazon_device_id"] = idUtils.amazonDeviceId.value
        }

        map["auto_requesting_enabled"] = fairBidStartOptions.autoRequestingEnabled.get()
        map["app_id"] = fairBidStartOptions.appId
        map["app_name"] = Utils.getAppName(appContext)
        map["app_version"] = PopupEligibility.getAppVersion(appContext)
        map["bundle_id"] = appContext.packageName
        map["country_code"] = Utils.getCountryIso(appContext)
        map["device_model"] = Build.MODEL
        map["device_type"] = if (screenUtils.isTablet) "tablet" else "phone"
        val locale = Utils.getLocale(appContext)
        if (locale != null) {
            // Lowercasing with Locale.US keeps the result independent of the device's default
            // locale.
            map["language_code"] = locale.language.lowercase(Locale.US)
        }
        map["os_name"] = "android"
        map["os_version"] = Build.VERSION.RELEASE
        map["renderer_version"] = MarketplaceBridge.getVersion()
        map["sdk_version"] = "3.41.0"
        map["emulator"] = genericUtils.isEmulator
        val userId = UserInfo.getRawUserId()
        if (userId != null) {
            map["user_id"] = userId
        }
        // When no info is returned, both keys are left out. The tracking flag is the inverse of
        // limitAdTracking, so a limit of true is sent as false.
        val adInfo = idUtils.getAdvertisingIdInfo(5000)
        if (adInfo != null) {
            map["AAID"] = adInfo.advertisingId
            map["advertising_tracking_enabled"] = !adInfo.limitAdTracking
        }
        // Any throwable, including a timeout after 5000 ms, becomes a failure. It is traced and
        // only the app set id keys are left out, so the rest of the map is still returned.
        val appSetIdResult = try {
            Result.success(idUtils.appSetIdFuture.get(5000, TimeUnit.MILLISECONDS))
        } catch (t: Throwable) {
            Result.failure(t)
        }
        appSetIdResult.exceptionOrNull()?.let {
            Logger.trace(it)
        }
        // set to null if error occurred
        val appSetIdInfo = if (appSetIdResult.isSuccess) appSetIdResult.getOrThrow() else null

        if (appSetIdInfo != null) {
            map["app_set_id"] = appSetIdInfo.id
            val scope = appSetIdInfo.scope
            // A null or empty scope is skipped, while the id is still sent.
            if (!TextUtils.isEmpty(scope)) {
                map["app_set_id_scope"] = scope
            }
        }
        map["install_id"] = trackingIDsUtils.getInstallId()
        return map
    }
}
