package app.mediation

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

/** Something that gives parameters for requests and events. */
interface ParamsProvider {
    /**
     * Keys name the parameters; a value may be null.
     */
    fun collectParams(): Map<String, Any?>
}

/** A yes, a no, or nothing said. */
enum class ConsentState(val value: Boolean?) {
    /**
     * UNDEFINED stands for nothing said, a null value.
     */
    TRUE(true), FALSE(false), UNDEFINED(null);

    val consentGiven: Boolean?
        get() = value

    companion object {
        /**
         * Each of true, false and null matches exactly one entry, so first never fails.
         */
        @JvmStatic
        fun of(value: Boolean?): ConsentState = values().first { it.value == value }
    }
}

class AdvertisingIdInfo(val advertisingId: String, val limitAdTracking: Boolean)

class AppSetIdInfo(val id: String, val scope: String?)

/** The advertising id the system settings hold, as Fire OS keeps it; null where the system has none. */
class AdIdProvider(private val context: Context?) {
    /**
     * Null when there is no context, or when the system holds no advertising id.
     */
    fun advertisingIdInfo(): AdvertisingIdInfo? {
        val resolver = context?.contentResolver ?: return null
        // A missing limit_ad_tracking setting counts as 0, so tracking is not limited.
        val id = Settings.Secure.getString(resolver, "advertising_id") ?: return null
        return AdvertisingIdInfo(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0)
    }
}

/** The device's ids, unless the host turned the advertising id off. */
class IdUtils(
    private val contextReference: ContextReference,
    private val startOptions: FairBidStartOptions,
    private val adIdProvider: AdIdProvider,
) {
    /**
     * Read once and kept, a null included. A null application context gives null.
     */
    val amazonDeviceId: Lazy<String?> = lazy {
        contextReference.applicationContext?.let { Settings.Secure.getString(it.contentResolver, "advertising_id") }
    }

    /** The app set id comes from Google Play services' app set client, which this SDK doesn't ship: there is none. */
    val appSetIdFuture: SettableFuture<AppSetIdInfo?> = SettableFuture.create<AppSetIdInfo?>().apply { set(null) }

    /**
     * Null whenever the host turned the advertising id off, without asking the provider.
     */
    fun getAdvertisingIdInfo(timeoutMillis: Long): AdvertisingIdInfo? =
        if (startOptions.advertisingIdEnabled) adIdProvider.advertisingIdInfo() else null
}

/** The SDK's start time and the ids that tie events together: the install's (kept in the app's prefs) and this run's. */
class TrackingIdsUtils(private val context: Context?, clock: Utils.ClockHelper) {
    /**
     * Taken once, when the utils are made.
     */
    val startTimestamp: Long = clock.currentTimeMillis()

    /**
     * New for each instance, so each run of the SDK has its own session id.
     */
    private val sessionId = UUID.randomUUID().toString()

    /**
     * Without a context it returns an empty string and saves nothing.
     */
    fun getInstallId(): String {
        val prefs = context?.getSharedPreferences("fairbid_tracking_ids", Context.MODE_PRIVATE) ?: return ""
        // The lock keeps two first calls from making and saving two different ids.
        synchronized(this) {
            return prefs.getString("install_id", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("install_id", it).apply() }
        }
    }

    /**
     * Built on every read, so the install id is looked up each time.
     */
    val trackingIds: Map<String, Any?>
        get() = mapOf("install_id" to getInstallId(), "session_id" to sessionId)
}

/** What is known about the device and the SDKs beside this one. */
class DeviceStore(trackingIdsUtils: TrackingIdsUtils) {
    /**
     * The class is looked for once, on the first read.
     */
    val soomlaIntegrated: Lazy<Boolean> = lazy { Utils.classExists("com.soomla.traceback.SoomlaTraceback") }
}

object PopupEligibility {
    @JvmStatic
    fun advertisingId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, "advertising_id") ?: "0"

    @JvmStatic
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}

class AdvertisingIdProvider(val advertisingId: String)

class AdvertisingIdSource(val context: Context?, val advertisingIdProvider: AdvertisingIdProvider)

class IdProvider(advertisingIdProvider: AdvertisingIdProvider)

/** Whether the device's Android version is one the SDK runs on. */
class MinOsVersionCheck(private val minimumSdkVersion: Int) {
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= minimumSdkVersion
}

class SettingsStore(context: Context?)

class DeviceNetworkInfo(context: Context?)

/** The host's banner listener, and a second one (the test suite's). */
class BannerListeners {
    /**
     * Each listener can be swapped from any thread without a lock.
     */
    val listenerRef = AtomicReference<BannerListener?>()

    val secondaryListenerRef = AtomicReference<BannerListener?>()
}

/** When each full-screen placement's ad was last closed, by placement id. */
class FullscreenAdCloseTimestampTracker(clock: Utils.ClockHelper) {
    /**
     * Concurrent, since closes and reads may come from different threads.
     */
    val adClosedTimestamps: MutableMap<Int, Long> = java.util.concurrent.ConcurrentHashMap()
}

/** The auction fills waiting to expire, by bid; a show of the fill ends its wait. */
class ExpirationManager(executorService: ScheduledThreadPoolExecutor, clock: Utils.ClockHelper) {
    /** A fill's pending expiry. */
    class Entry(val asyncRequest: SettableFuture<Any?>)

    /**
     * Concurrent, since a fill is added and removed from different threads.
     */
    val cacheMap: MutableMap<BidInfo, Entry> = ConcurrentHashMap()
}

/**
 * Shows and destroys the host's banners through the banner controller; a banner asked for before an activity is
 * there waits for the first one.
 */
class AdRequestManager(
    adapterRegistry: AdapterRegistry,
    reporter: MediationEventReporter,
    executorService: ScheduledThreadPoolExecutor,
    mainThreadExecutor: MainThreadExecutor,
    screenUtils: ScreenUtils,
    adEvents: AdEvents,
    private val contextReference: ContextReference,
) {
    val bannerController = BannerController(adEvents, reporter, executorService, mainThreadExecutor, screenUtils)

    /** Shows the request's banner in [activity], else in the foreground activity, else in the first one to come. */
    fun showBanner(activity: Activity?, mediationRequest: MediationRequest) {
        // Without a given or foreground activity, the banner waits for the next activity through a
        // listener.
        val host = activity ?: contextReference.foregroundActivity
        if (host != null) {
            bannerController.showBanner(host, mediationRequest)
        } else {
            // The listener takes the request to the mediation manager once an activity comes.
            contextReference.addActivityListener(MediationRequestActivityListener(PlacementManagerHolder.getMediationManager(), mediationRequest))
        }
    }

    /** Shows the request's banner in [activity], as an activity that came does. */
    fun showBannerInActivity(activity: Activity, mediationRequest: MediationRequest) = showBanner(activity, mediationRequest)

    /**
     * The placement's banner goes through the same controller that showed it.
     */
    fun destroyBanner(placementId: Int) = bannerController.destroyBanner(placementId)
}

/** Keeps each network's status as the adapter pool found it. */
class AdapterStatusFactory(reporter: MediationEventReporter, private val repository: AdapterStatusRepository) {
    /**
     * Stores the status as given; a later status for the same network is handled as the repository
     * handles a repeat.
     */
    fun record(status: AdapterStatusRepository.AdapterStatus) = repository.put(status)

    /** The pool has made and started the adapters of all configured networks. */
    fun recorded() = repository.setReady()
}
