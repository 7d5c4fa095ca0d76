/*
 * Connects the mediation layer to the Vungle SDK: it checks the SDK and the app id, holds privacy
 * choices until start, then initializes the SDK and reports the start result through callbacks.
 * Fetches branch by ad type. Rewarded and interstitial loads are posted to the UI executor with
 * load callbacks that complete a shared future. Banners fetch through VungleBannerAd, and bad
 * input fails the future at once. An activity listener keeps a soft reference to the latest
 * matching activity, which click handling uses to request ad-transparency screenshots.
 */
package app.mediation

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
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
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.Vungle.Consent
import com.vungle.warren.VungleApiClient
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import java.lang.ref.SoftReference
import java.util.EnumSet

class VungleNetworkAdapter @JvmOverloads constructor(
    val apiWrapper: VungleApiWrapper = VungleApiWrapper()
) : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Set only by onInit; getProgrammaticSessionInfo and onStart read it, so calling either one
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var appId: String
    /**
     * Created in onInit and passed to every rewarded and interstitial ad, so a mute setting made
     * here reaches ads created later.
     */
    lateinit var globalConfig: AdConfig
    /**
     * Filled only by onActivityChanged. Being a SoftReference, it can be cleared by garbage
     * collection, so get() may return null even after it was set.
     */
    private var mostRecentActivity: SoftReference<Activity?>? = null
    /**
     * Null means no CPRA choice arrived before init; otherwise onStart replays the stored flag.
     */
    private var pendingCpraOptOut: Boolean? = null
    /**
     * -1 marks that no GDPR value is pending; any other stored value, even one outside 0 and 1, is
     * replayed in onStart.
     */
    private var pendingGdprConsent = -1

    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("app_id")

    @Throws(AdapterException::class)
    public override fun onInit() {
        try {
            // The SDK's VERSION_CODE is parsed as an integer; a value that is not a number lands
            // in the NumberFormatException branch below.
            val versionCode = Utils.getValueWithoutInlining(
                "com.vungle.warren.BuildConfig",
                "VERSION_CODE",
                "0"
            ).toInt()
            // Codes below 60324 are rejected; for example, 60323 throws SDK_NOT_FOUND, while 60324
            // passes.
            if (versionCode < 60324) {
                Logger.error("LiftOffMonetizeAdapter - versions 4.x and 5.x not supported, please update to version 6.3.24+")
                throw AdapterException(AdapterErrorType.SDK_NOT_FOUND, "Vungle version too low.")
            }
        } catch (e: NumberFormatException) {
            Logger.debug("LiftOffMonetizeAdapter - checkVersionCode error: ", e.localizedMessage)
            throw AdapterException(AdapterErrorType.SDK_NOT_FOUND, "Vungle version doesn't exist!")
        }
        // A null or empty app_id stops init with NOT_CONFIGURED before any state is set.
        val appId = configuration.getValue("app_id")
        if (appId.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "Vungle App ID not present.")
        }
        this.appId = appId
        globalConfig = AdConfig()
        // Verbose SDK log tags are turned on only while the adapter's own Logger is enabled.
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE")
            System.setProperty("log.tag.VungleDevice", "VERBOSE")
            System.setProperty("log.tag.VungleDebug", "VERBOSE")
        }
        Plugin.addWrapperInfo(VungleApiClient.WrapperFramework.fyber, "3.41.0")
        // This listener is the only way mostRecentActivity gets filled; it passes each activity
        // change to onActivityChanged.
        contextReference.addActivityListener { reference, activity -> onActivityChanged(this, reference, activity) }
    }

    override fun getMinimumSupportedVersion(): String {
        return "6.12.1"
    }

    override fun getNetwork(): Network {
        return Network.VUNGLE
    }

    public override fun onStart() {
        // The privacy choices set before the adapter's init go to the SDK now.
        if (pendingGdprConsent != -1) setGdprConsent(pendingGdprConsent)
        pendingCpraOptOut?.let { cpraOptOut(it) }
        // The Android ID opt-out follows the adapter's advertising-ID flag and goes to the SDK
        // only through the settings passed to init.
        val androidIdOptOut = isAdvertisingIdDisabled
        val vungleSettings = VungleSettings.Builder().setAndroidIdOptOut(androidIdOptOut).build()
        val isChild = UserInfo.isChild()
        Logger.debug("VungleAdapter - setting COPPA flag with the value of $isChild")
        // COPPA status is updated before Vungle.init is called.
        Vungle.updateUserCoppaStatus(isChild)
        val applicationContext: Context = contextReference.applicationContext
        // Start completes through this callback, not on return: onSuccess and onError report the
        // outcome, which is why isAdapterStartAsync returns true.
        Vungle.init(appId, applicationContext, object : InitCallback {
            override fun onSuccess() {
                notifyStartSucceeded()
            }

            override fun onError(exception: VungleException) {
                Logger.error(
                    "LiftOffMonetizeAdapter - There was the following error with code ${exception.exceptionCode} while initializing the network."
                )
                notifyStartFailed(exception)
            }

            override fun onAutoCacheAdAvailable(placementId: String) {
                Logger.debug("LiftOffMonetizeAdapter - The ad with placementId $placementId is available for caching.")
            }
        }, vungleSettings)
    }

    override fun getPermissions(): List<String> {
        return VungleConstants.PERMISSIONS
    }

    override fun getActivities(): List<String> {
        return VungleConstants.ACTIVITIES
    }

    override fun isAdapterStartAsync() = true

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Needs a prior onInit, since appId is read next; the bid tokens come from the SDK at call
        // time.
        val availableBidTokens = Vungle.getAvailableBidTokens(contextReference.applicationContext)
        return ProgrammaticSessionInfo(network.name, appId, availableBidTokens)
    }

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> {
        return EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)
    }

    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.vungle.warren.Vungle")
    }

    override fun getMarketingVersion(): String {
        return VungleConstants.MARKETING_VERSION
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_liftoff_monetize
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_placement_reference_id
    }

    override fun getCredentialsInfo(): List<String> {
        return listOf("App ID: " + configuration.getValue("app_id"))
    }

    override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug("LiftOffMonetizeAdapter - setGdprConsent() - $gdprConsent")
        // Once initialized, 0 maps to OPTED_OUT and 1 to OPTED_IN; any other value returns without
        // telling the SDK.
        if (isInitialized()) {
            val consent: Consent?
            consent = when (gdprConsent) {
                0 -> Consent.OPTED_OUT
                1 -> Consent.OPTED_IN
                else -> return  // UNKNOWN/undefined
            }

            Vungle.updateConsentStatus(consent, "1.0.0")
        } else {
            Logger.debug(
                "LiftOffMonetizeAdapter - setGdprConsent() - $marketingName : ($canonicalName) does " +
                    "not support setting the GDPR consent before starting. Keeping it for after start..."
            )
            // Before initialization the raw value is only stored, including values other than 0
            // and 1; onStart applies it.
            pendingGdprConsent = gdprConsent
        }
    }

    override fun cpraOptOut(optOut: Boolean) {
        Logger.debug("LiftOffMonetizeAdapter - cpraOptOut() - $optOut")
        // The mapping is inverted: optOut true means OPTED_OUT, false means OPTED_IN.
        val consent = when (optOut) {
            true -> {
                Consent.OPTED_OUT
            }
            else -> {
                Consent.OPTED_IN
            }
        }
        // A flag set before init is kept in pendingCpraOptOut; a later call overwrites it, so only
        // the last value reaches onStart.
        if (isInitialized()) {
            Vungle.updateCCPAStatus(consent)
        } else {
            Logger.debug(
                "LiftOffMonetizeAdapter - cpraOptOut() - $marketingName : ($canonicalName) does " +
                    "not support setting the CPRA consent before starting. Keeping it for after start..."
            )
            // Before initialization the flag is only stored here; onStart sends it to the SDK.
            pendingCpraOptOut = optOut
        }
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> {
        return VungleConstants.AD_TYPE_CAPABILITIES
    }

    override fun muteAdsOnStart(mute: Boolean) {
        // Before onInit creates globalConfig, this call has no effect and the mute value is not
        // kept.
        if (::globalConfig.isInitialized) {
            globalConfig.setMuted(mute)
        }
    }

    /**
     * Every branch returns the same future. Bad input sets it right away, while rewarded,
     * interstitial and banner fetches leave it for their load callbacks or the banner ad to
     * complete.
     */
    public override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val waterfallFetchResultFuture = SettableFuture.create<DisplayableFetchResult>()

        val adType = fetchOptions.adType
        val placementId = fetchOptions.networkInstanceId

        val result: DisplayableFetchResult
        // An empty or null placement fails with CONFIGURATION_ERROR before the context is checked.
        if (TextUtils.isEmpty(placementId)) {
            result = DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found."))
        } else {
            val contextReference = getContextReference()!!
            // A missing application context is reported as CONFIGURATION_ERROR with the message
            // "No Activity".
            if (contextReference.applicationContext == null) {
                result = DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity"))
            } else {
                when (adType) {
                    AdType.REWARDED -> {
                        val rewardedAd = VungleCachedRewardedVideoAd(
                            placementId,
                            globalConfig,
                            VungleInterceptor,
                            AdDisplay.newBuilder().build()
                        )
                        // The load runs on the UI executor, so the future returned just below is
                        // still pending; VungleRewardedLoadCallback is given it to complete.
                        uiThreadExecutorService.submit {
                            loadRewardedAd(
                                fetchOptions,
                                this,
                                rewardedAd,
                                waterfallFetchResultFuture
                            )
                        }
                        return waterfallFetchResultFuture
                    }
                    AdType.INTERSTITIAL -> {
                        val ad = VungleCachedInterstitialAd(
                            placementId,
                            globalConfig,
                            VungleInterceptor,
                            AdDisplay.newBuilder().build()
                        )
                        // Same pattern as rewarded: the load is posted to the UI thread and the
                        // future is returned unset.
                        uiThreadExecutorService.submit {
                            loadInterstitialAd(
                                fetchOptions,
                                this,
                                ad,
                                waterfallFetchResultFuture
                            )
                        }
                        return waterfallFetchResultFuture
                    }
                    AdType.BANNER -> {
                        // Tablets get BANNER_LEADERBOARD and all other screens get BANNER.
                        val size = if (screenUtils.isTablet) AdConfig.AdSize.BANNER_LEADERBOARD
                        else AdConfig.AdSize.BANNER
                        val ad = VungleBannerAd(
                            placementId,
                            BannerAdConfig(size),
                            uiThreadExecutorService,
                            AdDisplay.newBuilder().build()
                        )
                        // A programmatic ad is loaded from its own data through fetchPmn; without
                        // one, a plain fetch runs.
                        val pmnAd = fetchOptions.pmnAd
                        if (pmnAd != null) {
                            ad.fetchPmn(pmnAd, waterfallFetchResultFuture)
                        } else {
                            ad.fetch(waterfallFetchResultFuture)
                        }
                    }
                    else -> {
                        // Ad types other than the three handled above fail with UNKNOWN, and the
                        // type is named in the message.
                        result = DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.UNKNOWN,
                                "Unknown ad type - $adType"
                            )
                        )
                        waterfallFetchResultFuture.set(result)
                        return waterfallFetchResultFuture
                    }
                }
                // Reached only by the banner branch, which hands the future to VungleBannerAd and
                // does not set result.
                return waterfallFetchResultFuture
            }
        }
        // Reached only by the two configuration failures above, whose result is set here.
        waterfallFetchResultFuture.set(result)
        return waterfallFetchResultFuture
    }

    override fun getInterceptor(): AbstractInterceptor {
        return VungleInterceptor
    }

    override fun fullscreenAdClickedAction(adType: AdType, placementShow: FetchResultInfo) {
        // Read before the enabled check, but used only after it.
        val activity = mostRecentActivity?.get()
        val adTransparencyScreenshots = adTransparencyConfiguration.screenshots
        val adTypeSettings = adTransparencyScreenshots.getSettings(Network.VUNGLE, adType)
        val byAdType = adTransparencyScreenshots.byAdType
        if (!adTypeSettings.enabled) {
            return
        }

        // Test-suite requests never produce screenshots, and neither does a missing or cleared
        // activity.
        if (activity == null || placementShow.result.mediationRequest.isTestSuiteRequest) {
            Logger.warn(
                "LiftOffMonetizeAdapter [Snoopy] - unable to take a pic, at least one of these is null: activity = " +
                    activity.toString() + "; placementShow = " + placementShow.toString()
            )
            return
        }

        val compressionParams = adTransparencyScreenshots.params
        val screenshotQuality = adTransparencyScreenshots.quality

        // Only the three concrete ad types are allowed; any other type throws
        // IllegalArgumentException.
        val adTypeConfiguration = when (adType) {
            AdType.INTERSTITIAL -> byAdType.interstitial
            AdType.REWARDED -> byAdType.rewarded
            AdType.BANNER -> byAdType.banner
            else -> throw IllegalArgumentException("The ad type should be concrete here.")
        }

        // The per-type interval and the per-network limit are passed along with the shared
        // compression and quality settings.
        adImageReporter.report(
            activity,
            this,
            adType,
            compressionParams,
            screenshotQuality,
            adTypeConfiguration.interval,
            placementShow,
            adTypeSettings.limit
        )
    }

    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        return FetchConstraintsWhileOnScreen.BANNER_INSTANCE
    }

    /** Made on first use, after init has handed in the executor. */
    private val onScreenTracker by lazy { OnScreenAdTracker(executorService, canonicalName) }

    /**
     * Returns the lazy tracker, so the first call here is what builds it.
     */
    override fun getOnScreenAdTracker() = onScreenTracker

    companion object {
        private fun loadRewardedAd(
            fetchOptions: FetchOptions,
            adapter: VungleNetworkAdapter,
            vungleAd: VungleCachedRewardedVideoAd,
            waterfallFetchResultFuture: SettableFuture<DisplayableFetchResult>
        ) {
            // With programmatic ad data, the markup is stored on the ad and then loaded together
            // with adConfig. Without it, only the placement id goes to Vungle.loadAd and
            // globalConfig is not passed.
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                Logger.debug("VungleCachedRewardedVideoAd - loadPmn() called. PMN = $pmnAd")
                vungleAd.adMarkup = pmnAd.markup
                val callback = VungleRewardedLoadCallback(vungleAd, waterfallFetchResultFuture)
                Vungle.loadAd(
                    vungleAd.placementId,
                    vungleAd.adMarkup,
                    vungleAd.adConfig,
                    callback
                )
            } else {
                Logger.debug("VungleCachedRewardedVideoAd - load() called")
                val callback = VungleRewardedLoadCallback(vungleAd, waterfallFetchResultFuture)
                Vungle.loadAd(vungleAd.placementId, callback)
            }
        }

        private fun loadInterstitialAd(
            fetchOptions: FetchOptions,
            adapter: VungleNetworkAdapter,
            vungleAd: VungleCachedInterstitialAd,
            waterfallFetchResultFuture: SettableFuture<DisplayableFetchResult>
        ) {
            // Same split as loadRewardedAd, but with the interstitial load callback.
            val pmnAd = fetchOptions.pmnAd
            if (pmnAd != null) {
                Logger.debug("VungleCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
                vungleAd.adMarkup = pmnAd.markup
                val callback = VungleInterstitialLoadCallback(vungleAd, waterfallFetchResultFuture)
                Vungle.loadAd(
                    vungleAd.placementId,
                    vungleAd.adMarkup,
                    vungleAd.adConfig,
                    callback
                )
            } else {
                Logger.debug("VungleCachedInterstitialAd - load() called")
                val callback = VungleInterstitialLoadCallback(vungleAd, waterfallFetchResultFuture)
                Vungle.loadAd(vungleAd.placementId, callback)
            }
        }

        private fun onActivityChanged(
            adapter: VungleNetworkAdapter,
            reference: ContextReference,
            activity: Activity?
        ) {
            // Only non-null activities whose localClassName is listed in
            // VungleConstants.ACTIVITIES replace the stored reference; all others leave it as it
            // is.
            if (activity == null ||
                !VungleConstants.ACTIVITIES.contains(activity.localClassName)
            ) {
                return
            }
            Logger.warn("NetworkAdapter [Snoopy] - setting most current activity: $activity")
            adapter.mostRecentActivity = SoftReference(activity)
        }
    }
}
