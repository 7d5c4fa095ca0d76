/*
 * Connects the mediation framework to the Google Ad Manager SDK. It starts MobileAds, turns fetch
 * requests for interstitial, rewarded and banner ads into cached ad objects, and builds the
 * AdManagerAdRequest that each load uses. performNetworkFetch checks the context and the instance
 * id, then posts the matching companion loader to the UI-thread executor. That loader creates the
 * cached ad and calls load or loadPmn with a builder from buildAdRequestBuilder. Test device ids
 * live in companion state shared by every adapter instance, and GDPR consent and child status are
 * read only when a request is built, so they affect only fetches made after they are set.
 */
package app.mediation

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Constants.AdType.BANNER
import com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL
import com.fyber.fairbid.internal.Constants.AdType.REWARDED
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.util.ArrayList
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

open class GamNetworkAdapter : com.fyber.fairbid.mediation.abstr.NetworkAdapter() {

    /**
     * Holds the same three types that getAllAdTypeCapabilities returns.
     */
    protected val supportedAdTypes: EnumSet<com.fyber.fairbid.internal.Constants.AdType> =
        EnumSet.of(INTERSTITIAL, REWARDED, BANNER)

    private val bannerSizeHelper = BannerSizeHelper

    /**
     * Stays null until the adapter is initialized and setTestMode or getTestModeInfo fetches it.
     * While it is null, setTestMode neither adds nor removes a test device id.
     */
    private var testModeId: String? = null

    /**
     * The value -1 means no consent value has been received. Only 0 changes the requests, by
     * adding the npa extra in buildAdRequestBuilder.
     */
    private var gdprConsent = -1

    companion object {
        /**
         * These fields are companion state, so the id list and its changed flag are shared by all
         * adapter instances. Entries come from onInit configuration and from setTestMode.
         */
        private val testDeviceIds = ArrayList<String>()
        /**
         * Set whenever testDeviceIds is edited. buildAdRequestBuilder clears it and copies the
         * list into the global RequestConfiguration, so the copy happens once per change rather
         * than on every request.
         */
        private val testDeviceIdsChanged = AtomicBoolean(false)
        private val minOsCheck = MinSdkChecker(19)

        /**
         * Runs on the UI-thread executor. When fetchOptions carries a pmnAd, the request is built
         * with isPMN true, which adds the query_info_type extra, and loadPmn is used. Otherwise a
         * plain request goes to load. The future is completed by the cached ad, not here.
         */
        private fun loadRewarded(
            networkInstanceId: String,
            gamNetworkAdapter: GamNetworkAdapter,
            adType: AdType,
            fetchOptions: com.fyber.fairbid.common.lifecycle.FetchOptions,
            settableFuture: SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>,
        ) {
            CachedRewardedAd(
                networkInstanceId, gamNetworkAdapter.contextReference, gamNetworkAdapter.uiThreadExecutorService,
                gamNetworkAdapter.createActivityVerifier(adType), gamNetworkAdapter,
                GamInterceptor, AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
            ).run {
                if (fetchOptions.pmnAd != null) {
                    val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                        true, fetchOptions
                    )
                    loadPmn(adRequestBuilder, fetchOptions.pmnAd, settableFuture)
                } else {
                    val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                        fetchOptions = fetchOptions
                    )
                    load(adRequestBuilder, settableFuture)
                }
            }
        }

        /**
         * Same flow as loadRewarded, but it creates an interstitial cached ad. Both share the
         * activity verifier built for the given adType.
         */
        private fun loadInterstitial(
            networkInstanceId: String,
            gamNetworkAdapter: GamNetworkAdapter,
            adType: AdType,
            fetchOptions: com.fyber.fairbid.common.lifecycle.FetchOptions,
            settableFuture: SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>,
        ) {

            GamCachedInterstitialAd(
                networkInstanceId, gamNetworkAdapter.contextReference, gamNetworkAdapter.uiThreadExecutorService,
                gamNetworkAdapter.createActivityVerifier(adType), gamNetworkAdapter,
                GamInterceptor, AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
            ).run {
                if (fetchOptions.pmnAd != null) {
                    val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                        true, fetchOptions
                    )
                    loadPmn(adRequestBuilder, fetchOptions.pmnAd, settableFuture)
                } else {
                    val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                        fetchOptions = fetchOptions
                    )
                    load(adRequestBuilder, settableFuture)
                }
            }
        }

        /**
         * Needs the foreground Activity captured in performNetworkFetch, because the banner view
         * is built with it. No activity verifier or interceptor is passed here, unlike the
         * full-screen loaders.
         */
        private fun loadBanner(
            networkInstanceId: String,
            activity: Activity,
            fetchOptions: com.fyber.fairbid.common.lifecycle.FetchOptions,
            gamNetworkAdapter: GamNetworkAdapter,
            settableFuture: SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>,
        ) {
            val bannerAd =
                GamCachedBanner(
                    networkInstanceId, activity,
                    fetchOptions.internalBannerOptions, gamNetworkAdapter.screenUtils,
                    gamNetworkAdapter.uiThreadExecutorService,
                    AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
                )
            if (fetchOptions.pmnAd != null) {
                val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                    true, fetchOptions
                )
                bannerAd.loadPmn(adRequestBuilder, fetchOptions.pmnAd, settableFuture)
            } else {
                val adRequestBuilder = gamNetworkAdapter.buildAdRequestBuilder(
                    fetchOptions = fetchOptions
                )
                bannerAd.load(adRequestBuilder, settableFuture)
            }
        }
    }

    final override fun getMarketingVersion(): String =
        MobileAds.getVersion().toString()

    override fun getNetwork(): com.fyber.fairbid.mediation.Network =
        com.fyber.fairbid.mediation.Network.GAM

    final override fun getMinimumSupportedVersion(): String =
        "21.4.0"

    final override fun isAdapterStartAsync(): Boolean =
        true

    /**
     * Muting also sets the app volume to 0.0f. Unmuting restores it to 1.0f rather than to any
     * earlier value.
     */
    final override fun muteAdsOnStart(muted: Boolean) {
        MobileAds.setAppMuted(muted)
        MobileAds.setAppVolume(if (muted) 0.0f else 1.0f)
    }

    @Throws(com.fyber.fairbid.mediation.abstr.AdapterException::class)
    final override fun onInit() {
        // The configuration value is a comma-separated list. For example, "abc,,def" adds "abc"
        // and "def", because the empty segment is filtered out as blank.
        val testDeviceIds = configuration.optValue("test_device_ids", "")
        with(TestDeviceIdParser) { testDeviceIds?.addTestDeviceIds() }
    }

    final override fun onStart() {
        // Defaults to "true", so mediation adapter initialization is disabled unless the
        // configuration sets this key to something other than "true".
        if (configuration.optValue("disableMediationAdapterInitialization", "true").toBoolean()) {
            MobileAds.disableMediationAdapterInitialization(contextReference.applicationContext)
        }
        // InitListener receives this adapter and reports when startup completes, since
        // isAdapterStartAsync returns true.
        MobileAds.initialize(contextReference.applicationContext, InitListener(this))
    }

    override fun performNetworkFetch(fetchOptions: com.fyber.fairbid.common.lifecycle.FetchOptions): SettableFuture<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult> {
        val settableFuture = SettableFuture.create<com.fyber.fairbid.mediation.abstr.DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val contextReference = contextReference
        // Fails at once with INTERNAL when there is no application context. No loader is posted in
        // that case.
        return if (contextReference.applicationContext == null) {
            settableFuture.set(
                com.fyber.fairbid.mediation.abstr.DisplayableFetchResult(
                    com.fyber.fairbid.common.lifecycle.FetchFailure(
                        com.fyber.fairbid.ads.RequestFailure.INTERNAL,
                        "Something is wrong with FairBid"
                    )
                )
            )
            settableFuture
        } else {
            val networkInstanceId = fetchOptions.networkInstanceId
            // An empty instance id skips all loading and yields CONFIGURATION_ERROR.
            if (networkInstanceId.isNotEmpty()) {
                when (adType) {
                    BANNER -> {
                        // The foreground activity is read on the calling thread before posting. If
                        // there is none, the banner fails with INTERNAL instead of loading.
                        contextReference.getForegroundActivity()?.let {
                            uiThreadExecutorService.execute {
                                loadBanner(networkInstanceId, it, fetchOptions, this, settableFuture)
                            }
                            // This returns early, so the shared return below is reached only by
                            // the interstitial, rewarded and unknown branches.
                            return settableFuture
                        }
                        settableFuture.set(
                            com.fyber.fairbid.mediation.abstr.DisplayableFetchResult(
                                com.fyber.fairbid.common.lifecycle.FetchFailure(
                                    com.fyber.fairbid.ads.RequestFailure.INTERNAL, "There's no activity"
                                )
                            )
                        )
                        return settableFuture
                    }

                    INTERSTITIAL -> {
                        // Only the load is posted here. The future is returned unfinished and
                        // completes once the cached ad reports its result.
                        uiThreadExecutorService.execute {
                            loadInterstitial(networkInstanceId, this, adType, fetchOptions, settableFuture)
                        }
                    }

                    REWARDED -> {
                        uiThreadExecutorService.execute {
                            loadRewarded(networkInstanceId, this, adType, fetchOptions, settableFuture)
                        }
                    }

                    else -> {
                        // Any other ad type completes the future with UNKNOWN, without posting
                        // work.
                        settableFuture.set(
                            com.fyber.fairbid.mediation.abstr.DisplayableFetchResult(
                                com.fyber.fairbid.common.lifecycle.FetchFailure(
                                    com.fyber.fairbid.ads.RequestFailure.UNKNOWN,
                                    "Unknown ad type - $adType"
                                )
                            )
                        )
                    }
                }
                settableFuture
            } else {
                settableFuture.set(
                    com.fyber.fairbid.mediation.abstr.DisplayableFetchResult(
                        com.fyber.fairbid.common.lifecycle.FetchFailure(
                            com.fyber.fairbid.ads.RequestFailure.CONFIGURATION_ERROR,
                            "Ad Unit not found."
                        )
                    )
                )
                settableFuture
            }
        }
    }

    final override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug(String.format(Locale.ENGLISH, "GAM SDK v%s called with gdprConsent = %s", marketingVersion, gdprConsent))
        this.gdprConsent = gdprConsent
    }

    final override fun setTestMode(testMode: Boolean) {
        // Before initialization no id is fetched. setTestMode(true) then changes nothing, and the
        // else branch finds no null entry to remove.
        if (isInitialized) {
            if (testModeId.isNullOrEmpty()) {
                testModeId =
                    bannerSizeHelper.testModeIdFor(contextReference.applicationContext)
            }
        }
        if (testMode && !testModeId.isNullOrEmpty()) {
            // The containment check keeps the id from being added twice when test mode is switched
            // on repeatedly.
            if (testModeId !in testDeviceIds) testDeviceIds.add(testModeId!!)
        } else {
            // Also reached when testMode is true but no id is known yet. In that case
            // indexOf(null) gives -1 and nothing is removed.
            val indexOf = testDeviceIds.indexOf(testModeId)
            if (indexOf > -1) {
                testDeviceIds.removeAt(indexOf)
            }
        }
        // The flag is set even when the list did not change, so the next request rewrites the test
        // device ids.
        testDeviceIdsChanged.set(true)
    }

    final override fun isOnBoard(): Boolean {
        return Utils.classExists("com.google.android.gms.ads.VersionInfo")
    }

    final override fun getActivities(): List<String> =
        listOf("com.google.android.gms.ads.AdActivity")

    final override fun getPermissions() = listOf(
        ACCESS_NETWORK_STATE,
        INTERNET
    )

    final override fun areCredentialsAvailable(): Boolean {
        return true
    }

    final override fun getCredentialsInfo(): List<String> {
        // Without an application context no credential line can be built, so the list is empty.
        return if (contextReference?.applicationContext == null) {
            emptyList()
        } else {
            listOf("App ID: " + getAppId())
        }
    }

    /**
     * Checks run in order. A missing SDK class wins over a failed OS check, and null means the
     * adapter is usable.
     */
    final override fun getAdapterDisabledReason(): AdapterDisabledReason? =
        if (!Utils.classExists("com.google.android.gms.ads.AdActivity")) {
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else if (!minOsCheck.isSupported()) {
            AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        } else {
            null
        }

    override fun getInterceptor(): AbstractInterceptor =
        GamInterceptor

    final override fun getInstanceNameResource(): Int =
        R.string.fb_ts_network_instance_ad_unit_id

    override fun isMRECSupported(): Boolean =
        true

    final override fun hasTestMode() = true

    final override fun getTestModeInfo(): kotlin.Pair<String?, Boolean> {
        if (isInitialized) {
            if (testModeId.isNullOrEmpty()) {
                testModeId = bannerSizeHelper.testModeIdFor(contextReference.applicationContext)
            }
        }
        // The Boolean tells whether the current id is registered in the shared list. For example,
        // after setTestMode(true) with id "X" it is true, and after setTestMode(false) it is
        // false.
        return Pair(testModeId, testDeviceIds.contains(testModeId))
    }

    override fun getIconResource(): Int = R.drawable.fb_ic_network_gam

    final override fun getAllAdTypeCapabilities(): EnumSet<AdType> {
        return EnumSet.of(INTERSTITIAL, BANNER, REWARDED)
    }

    /**
     * Open so that subclasses can supply their own verifier. It watches for the SDK's ad activity
     * and reports through callbacks tied to adType.
     */
    open fun createActivityVerifier(adType: AdType): ActivityVerifier {
        return ActivityVerifier(
            activitiesList = listOf("com.google.android.gms.ads.AdActivity"),
            contextReference = contextReference,
            successCallback = SuccessCallback(adType),
            activityVerifier = ActivityVerifierCallback(adType)
        )
    }
    object TestDeviceIdParser {
        /**
         * Each non-blank segment is appended without de-duplication, so an id listed twice in the
         * configuration is stored twice.
         */
        fun String.addTestDeviceIds() {
            split(",")
                .filter { it.isNotBlank() }
                .forEach { id ->
                    testDeviceIds.add(id)
                    testDeviceIdsChanged.set(true)
                }
        }
    }

    /**
     * Has side effects beyond the returned builder. It rewrites the process-wide MobileAds
     * RequestConfiguration with test device ids and the child-directed tag before building the
     * per-request extras bundle.
     */
    fun buildAdRequestBuilder(
        isPMN: Boolean = false,
        fetchOptions: FetchOptions? = null,
        mediationRequest: MediationRequest? = null
    ): AdManagerAdRequest.Builder {

        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()

        // compareAndSet clears the flag atomically. Only the call that sees it true copies the
        // list.
        if (testDeviceIdsChanged.compareAndSet(true, false)) {
            testDeviceIdsChanged.set(false)
            requestConfiguration.setTestDeviceIds(testDeviceIds)
        }

        // Child-directed treatment is tagged TRUE when advertising id use is disabled or the user
        // is a child. Otherwise it is UNSPECIFIED and never FALSE.
        val isChild = isAdvertisingIdDisabled || UserInfo.isChild()
        when (isChild) {
            true -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            false -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        }.let {
            Logger.debug("GAM/AdMobAdapter - setting COPPA flag with the value of $it")
            requestConfiguration.setTagForChildDirectedTreatment(it)
        }

        MobileAds.setRequestConfiguration(requestConfiguration.build())
        val builder = AdManagerAdRequest.Builder()
        builder.setRequestAgent("FyberFairBid_3.41.0")
        val bundle = Bundle()
        bundle.putString("platform_name", "fyber")

        // Hybrid configuration
        fetchOptions?.apply {
            // Hybrid setups pass the placement request id so that the request can be matched to
            // the mediation request.
            if (isHybridSetup) {
                bundle.putString("placement_req_id", adRequestId)
                bundle.putBoolean("is_hybrid_setup", true)
            }

        }

        if (isPMN) {
            bundle.putString("query_info_type", "requester_type_2")
        }
        val activity = contextReference.foregroundActivity

        // fetchOptions takes precedence. When it is non-null, mediationRequest is ignored even if
        // banner sizing would only apply to the latter.
        if (fetchOptions != null) {
            val internalBannerOptions = fetchOptions.internalBannerOptions
            // Adaptive width and height are sent only for non-MREC banners with banner options and
            // a foreground activity. MREC banners and full-screen types get no size extras.
            if (internalBannerOptions != null &&
                fetchOptions.adType == BANNER &&
                internalBannerOptions.bannerSize != BannerSize.MREC &&
                activity != null
            ) {
                val size = bannerSizeHelper.adaptiveSize(
                    activity, screenUtils, internalBannerOptions
                )
                Logger.debug("Requesting an ad with size: $size")
                bundle.putInt("adaptive_banner_w", size.width)
                bundle.putInt("adaptive_banner_h", size.height)
            }
        } else if (mediationRequest != null) {
            val internalBannerOptions = mediationRequest.internalBannerOptions
            if (internalBannerOptions != null &&
                mediationRequest.adType == BANNER &&
                mediationRequest.internalBannerOptions?.bannerSize != BannerSize.MREC &&
                activity != null
            ) {
                val size = bannerSizeHelper.adaptiveSize(
                    activity, screenUtils, internalBannerOptions
                )
                Logger.debug("Requesting an ad with size: $size")
                bundle.putInt("adaptive_banner_w", size.width)
                bundle.putInt("adaptive_banner_h", size.height)
            }
        }
        // With gdprConsent 0 the npa extra is set to "1", asking for non-personalized ads. Values
        // of 1 or -1 add nothing.
        if (gdprConsent == 0) {
            bundle.putString("npa", "1")
        }
        // The bundle always holds platform_name at this point, so the extras are attached to every
        // request built here.
        if (bundle.size() > 0) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
        Logger.debug("GAMAdapter - Google ads extras appended by: $bundle")
        return builder
    }
    /**
     * Reads the Google Mobile Ads application id from the manifest meta-data. It returns an empty
     * string when the key is absent or the package lookup fails.
     */
    private fun getAppId(): String {
        val context = contextReference.applicationContext
        var appId: String = ""
        try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.ads.APPLICATION_ID")?.let {
                    appId = it
                }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("MetaData key not found", e)
        }
        return appId
    }
}
