/*
 * Connects the HyprMX SDK to the NetworkAdapter lifecycle. onInit reads distributor_id and builds
 * a HyprMXWrapper whose initialization callback calls startFinished, and onStart then runs
 * initialize on the UI thread executor. performNetworkFetch picks a placement name, with fixed
 * test names in test mode, and starts at most one interstitial, rewarded or banner fetch per
 * placement, recording it by name in InterstitialStore, RewardedStore or HyprMXStore. GDPR and
 * CCPA signals are kept as ints and merged by updateConsentStatus into the static
 * HyprMXWrapper.consentStatus, which every later HyprMX initialize call reads.
 */
package app.mediation

import android.app.Activity
import android.text.TextUtils
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import java.util.EnumSet

class HyprMXAdapter : NetworkAdapter() {
    companion object {

        /**
         * Reads everything from adapter.hyprMXWrapper, so it needs onInit to have succeeded first.
         * Otherwise the lateinit access throws.
         */
        @JvmStatic
        fun initialize(adapter: HyprMXAdapter) {
            val hyprMXWrapper = adapter.hyprMXWrapper

            val distributorId = hyprMXWrapper.distributorId

            // If the COPPA flag has been set, manually or by UserInfo, forward it to HyprMX.
            val userIsChild = hyprMXWrapper.isCoppa || UserInfo.isChild()

            Logger.debug("HyprMXAdapter - setting COPPA flag with the value of $userIsChild")

            // Consent is read from the static HyprMXWrapper.consentStatus at call time. Changes
            // made afterwards reach HyprMX only through updateConsentStatus.
            hyprMXWrapper.hyprMX.initialize(
                hyprMXWrapper.contextReference.applicationContext,
                distributorId,
                hyprMXWrapper.userId,
                HyprMXWrapper.consentStatus,
                userIsChild,
                hyprMXWrapper.initializationListener
            )
        }

        /**
         * When HyprMXStore already holds a banner for placementName, the given future is left
         * untouched by this call.
         */
        @JvmStatic
        fun loadBanner(
            adapter: HyprMXAdapter,
            activity: Activity,
            future: SettableFuture<DisplayableFetchResult>,
            placementName: String
        ) {
            // Loading a banner that already exists is a no-op
            if (HyprMXStore.banners[placementName] == null) {
                val hyprMXBannerAd = HyprMxCachedBannerAd(
                    adapter.hyprMXWrapper,
                    activity,
                    future,
                    placementName,
                    adapter.uiThreadExecutorService,
                    HyprMXStore,
                    adapter.screenUtils,
                    HyprMXCachedBannerListener(),
                    AdDisplay.newBuilder()
                        .build()
                )

                hyprMXBannerAd.start()
                // The banner is stored only after start() returns. From then on, later loads for
                // the same placement are skipped.
                HyprMXStore.banners.put(placementName, hyprMXBannerAd)
            }
        }
    }

    /**
     * Assigned only in onInit when a distributor id exists. getTestModeInfo, setTestMode and
     * performNetworkFetch all read it.
     */
    lateinit var hyprMXWrapper: HyprMXWrapper

    private lateinit var distributorId: String

    override fun getNetwork(): Network = Network.HYPRMX

    override fun getMarketingVersion(): String =
        Utils.getValueWithoutInlining(
            "com.hyprmx.android.sdk.utility.HyprMXProperties",
            "version",
            "unknown"
        )

    override fun getMinimumSupportedVersion(): String = "6.2.0"

    override fun getActivities(): List<String> =
        listOf(
            "com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity",
            "com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity",
            "com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity",
            "com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity"
        )

    override fun getPermissions(): List<String> = emptyList()

    override fun getCredentialsInfo(): List<String> {
        // The raw config value is concatenated, so a missing id shows up as "null" in the text.
        return listOf("Distributor ID: " + configuration.getValue("distributor_id"))
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        return Pair(
            "Using test distributorID and placements from HyprMX",
            hyprMXWrapper.testMode.get()
        )
    }

    override fun getIconResource(): Int = R.drawable.fb_ic_network_hyprmx

    /**
     * -1 means unknown, 0 declined and 1 given. updateConsentStatus merges this value with
     * ccpaConsent.
     */
    private var gdprConsent: Int = -1

    private var ccpaConsent: Int = -1

    override fun areCredentialsAvailable() = !isConfigEmpty("distributor_id")

    override fun hasTestMode() = true

    @Throws(AdapterException::class)
    override fun onInit() {
        // A missing value becomes an empty string, so the single emptiness check below covers both
        // missing and blank ids.
        distributorId = configuration.getValue("distributor_id") ?: ""
        if (TextUtils.isEmpty(distributorId)) {
            throw AdapterException(
                AdapterErrorType.NOT_CONFIGURED,
                "No Distributor ID for HyprMX."
            )
        } else {
            // The install id from TrackingIdsUtils is passed as the HyprMX user id.
            val trackingIdsUtils = TrackingIdsUtils(
                contextReference.applicationContext,
                ServiceLocator.instance.clockHelper
            )
            // The listener forwards the SDK's initialization state to startFinished. That call
            // completes the asynchronous start declared by isAdapterStartAsync.
            hyprMXWrapper = HyprMXWrapper(
                HyprMX,
                contextReference,
                distributorId,
                trackingIdsUtils.getInstallId(),
                isAdvertisingIdDisabled
            ) { sdkInitializationState -> startFinished(sdkInitializationState) }
        }
    }

    override fun onStart() {
        // The adapter start is not complete when this returns. It completes only when the
        // initialization listener calls startFinished.
        uiThreadExecutorService.execute { initialize(this) }
    }

    override fun muteAdsOnStart(muted: Boolean) {
        // No-op
    }

    override fun isAdapterStartAsync(): Boolean {
        return true
    }

    override fun isOnBoard(): Boolean {
        // The adapter counts as on board when the HyprMX SDK class is on the classpath.
        return Utils.classExists("com.hyprmx.android.sdk.core.HyprMX")
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> =
        EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER,
        )

    override fun clearCcpaString() {
        super.clearCcpaString()
        // Resetting to -1 means GDPR alone decides the merged status, and the status is unknown if
        // GDPR is also -1.
        ccpaConsent = -1
        updateConsentStatus()
    }

    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)
        // Opt-out maps to 0 (declined); anything else maps to 1 (given).
        ccpaConsent =
            if (optOut) 0 else 1
        updateConsentStatus()
    }

    fun updateConsentStatus() {
        // A decline wins over a grant. For example, gdpr 1 and ccpa 0 give CONSENT_DECLINED, 1 and
        // -1 give CONSENT_GIVEN, and -1 and -1 give CONSENT_STATUS_UNKNOWN. Values other than 0
        // and 1 count as neither.
        HyprMXWrapper.consentStatus = when {
            setOf(gdprConsent, ccpaConsent).contains(0) -> ConsentStatus.CONSENT_DECLINED

            setOf(gdprConsent, ccpaConsent).contains(1) -> ConsentStatus.CONSENT_GIVEN

            else -> ConsentStatus.CONSENT_STATUS_UNKNOWN
        }

        // The status is pushed to the SDK at once. It also stays in the static field so later
        // initialize calls reuse it.
        HyprMX.setConsentStatus(HyprMXWrapper.consentStatus)
    }

    override fun setGdprConsent(gdprConsent: Int) {
        // The int is stored as given, with no range check.
        this.gdprConsent = gdprConsent
        updateConsentStatus()
    }

    override fun setTestMode(testMode: Boolean) {
        hyprMXWrapper.apply {
            // Test mode swaps in a fixed test distributor id; otherwise the current distributor id
            // is used.
            val distributorId = if (testMode) "10001905201" else distributorId

            // The flag is set before re-initializing, and performNetworkFetch reads it to choose
            // test placement names.
            this.testMode.set(testMode)

            // If the COPPA flag has been set, manually or by UserInfo, forward it to HyprMX.
            val userIsChild = hyprMXWrapper.isCoppa || UserInfo.isChild()

            Logger.debug("HyprMXAdapter - setting COPPA flag with the value of $userIsChild")

            // Each call re-initializes HyprMX with the same arguments as initialize, except for
            // the distributor id.
            hyprMX.initialize(
                contextReference.applicationContext,
                distributorId,
                userId,
                HyprMXWrapper.consentStatus,
                userIsChild,
                initializationListener
            )
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // The future is completed either by the fetch objects started below or directly here on
        // failure.
        val returnFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

        // Make placement name dependent on whether we're in a test or a live launch
        val placementName =
            if (hyprMXWrapper.testMode.get()) {
                // In test mode an unsupported ad type still gets a non-empty name. That passes the
                // empty check and ends in the unsupported-type failure below.
                when (fetchOptions.adType) {
                    AdType.INTERSTITIAL -> "Test_Android_INT"
                    AdType.REWARDED -> "Test_Android_RV"
                    AdType.BANNER -> "Test_Android_320x50"
                    else -> "Should never happen\u2122"
                }
            } else {
                // An empty networkInstanceId leads to the CONFIGURATION_ERROR branch.
                fetchOptions.networkInstanceId
            }

        val type = fetchOptions.adType
        if (placementName.isNotEmpty()) {
            when (type) {
                AdType.INTERSTITIAL -> {
                    // A fetch already stored for this placement makes this call return
                    // returnFuture without setting it here.
                    if (InterstitialStore.fetches[placementName] == null) {
                        InterstitialFetch(
                            hyprMXWrapper,
                            returnFuture,
                            placementName,
                            uiThreadExecutorService,
                            AdDisplay.newBuilder().build()
                        ).apply {
                            start()
                            // The fetch is started before it is stored. The store keeps one fetch
                            // per placement name.
                            InterstitialStore.fetches[placementName] = this
                        }
                    }
                }

                AdType.REWARDED -> {
                    if (RewardedStore.fetches[placementName] == null) {
                        RewardedFetch(
                            hyprMXWrapper,
                            returnFuture,
                            placementName,
                            uiThreadExecutorService,
                            AdDisplay.newBuilder().build()
                        ).apply {
                            start()
                            // As with interstitials, the fetch starts first and is then kept as
                            // the only rewarded fetch for this placement.
                            RewardedStore.fetches[placementName] = this
                        }
                    }
                }

                AdType.BANNER -> {
                    // A banner needs an activity, so without a foreground activity the load is
                    // deferred.
                    val activity: Activity? = contextReference.foregroundActivity

                    if (activity != null) {
                        loadBanner(this, activity, returnFuture, placementName)
                    } else {
                        Logger.warn("The foreground activity was null. Waiting for a new resumed activity to create the HyprMX banner.")

                        // The listener waits for the first non-null activity, and the fetch stays
                        // pending until one arrives.
                        contextReference.activityListeners.add(
                            object : ContextReference.ActivityListener {
                                override fun onActivityChanged(
                                    contextReference: ContextReference,
                                    activity: Activity?
                                ) {
                                    if (activity != null) {
                                        // The listener removes itself before loading, so the
                                        // banner is requested only once.
                                        contextReference.activityListeners.remove(this)
                                        loadBanner(
                                            this@HyprMXAdapter,
                                            activity,
                                            returnFuture,
                                            placementName
                                        )
                                    }
                                }
                            })
                    }
                }

                else -> {
                    // Ad types other than interstitial, rewarded and banner fail immediately with
                    // UNKNOWN.
                    returnFuture.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.UNKNOWN,
                                "Requested an unsupported ad type: $type"
                            )
                        )
                    )
                }
            }
        } else {
            // An empty placement name fails immediately as a configuration error.
            returnFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No placement found."
                    )
                )
            )
        }

        return returnFuture
    }
}
