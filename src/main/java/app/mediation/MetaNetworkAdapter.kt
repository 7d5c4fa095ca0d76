/*
 * Adapts the Meta ads SDK to the FairBid mediation framework: it reports network metadata, decides
 * whether the adapter may run, forwards privacy and test settings, and fetches interstitial,
 * rewarded and banner ads. isOnBoard runs the dependency and cleartext checks and caches the
 * outcome in disabledReason, and onStart initializes the SDK with the application context.
 * performNetworkFetch checks the placement and context, builds the network's ad object, and starts
 * a load whose listener receives the future it returns. Each load supplies the bid markup when the
 * fetch options carry a programmatic ad, and does a plain load otherwise.
 * getProgrammaticSessionInfo supplies the bidder token and placement prefix for programmatic
 * auctions.
 */
package app.mediation

import android.Manifest
import android.content.Context
import android.text.TextUtils

import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants.AdType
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

import java.util.EnumSet

/**
 * Meta (FAN) Mediation Network Adapter.
 */
internal class MetaNetworkAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Holds the reason last set by getAdapterDisabledReason; it stays null until one of its checks
     * fails, and isOnBoard reads it back on every call.
     */
    @JvmField
    var disabledReason: AdapterDisabledReason? = null

    /**
     * Adapter Information:
     */
    override fun getNetwork(): Network = Network.META

    /**
     * Reads VERSION_NAME from the SDK's BuildConfig class, named by string, through Utils, and
     * passes "0" as the value to use when it cannot be read.
     */
    override fun getMarketingVersion(): String = Utils.getValueWithoutInlining(
        "com.facebook.ads.BuildConfig", "VERSION_NAME", "0"
    )

    override fun getMinimumSupportedVersion(): String = "5.10.0"

    override fun getIconResource(): Int = R.drawable.fb_ic_network_meta
    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_placement_id
    override fun getPermissions(): List<String> = listOf(
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.INTERNET,
    )
    override fun getActivities(): List<String> = listOf(
        "com.facebook.ads.AudienceNetworkActivity",
    )

    /**
     * Adapter State:
     */
    override fun isOnBoard(): Boolean {
        // Runs both checks on each call and caches the outcome, so the adapter is on board only
        // when the returned reason is null.
        disabledReason = adapterDisabledReason
        return disabledReason == null
    }

    /**
     * Both checks run in order with no early return, so when both fail the cleartext reason is
     * assigned last and is the one returned.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // The presence of the SDK's InterstitialAd class is taken as the sign that the dependency
        // is integrated.
        if (!Utils.classExists("com.facebook.ads.InterstitialAd")) {
            logNotOnBoardDueToMisconfiguredDependency()
            disabledReason = AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        if (!FairBidHttpUtils.isCleartextPermitted("127.0.0.1")) {
            logNotOnBoardDueToClearTextIsFalse()
            disabledReason = AdapterDisabledReason.CLEAR_TEXT_PERMITTED_IS_FALSE
        }
        return disabledReason
    }

    /**
     * Adapter Setup:
     */
    @Throws(AdapterException::class)
    override fun onInit() {
    }

    override fun onStart() {
        // The SDK is initialized with the application context, not with an activity.
        AudienceNetworkAds.initialize(contextReference.applicationContext)
    }

    /**
     * No credentials are needed, so they are always reported available and none are listed.
     */
    override fun areCredentialsAvailable(): Boolean = true

    override fun getCredentialsInfo(): List<String> = emptyList()

    override fun setGdprConsent(consent: Int) {
        // Not used by this adapter.
    }

    private fun logNotOnBoardDueToMisconfiguredDependency() {
        Logger.error(
            "${canonicalName} not 'on board': " +
                    "class com.facebook.ads.InterstitialAd not found in the class path. " +
                    "Make sure you've declared the meta dependency."
        )
    }

    private fun logNotOnBoardDueToClearTextIsFalse() {
        Logger.error(
            """
                ${canonicalName} not 'on board'.
                Meta performs very poorly when 'clearTextTrafficPermitted' is not enabled.
                Deeming Meta not 'on board' to prevent overall poor performance in this integration.
                Read our documentation for more information: 
                https://fyber-mediation.fyber.com/docs/facebook-audience-network
            """.trimIndent()
        )
    }

    /**
     * Adapter Environment:
     */
    override fun cpraOptOut(cpraOptOut: Boolean) {
        // The base class records the choice first, then the SDK receives the matching
        // data-processing options.
        super.cpraOptOut(cpraOptOut)
        Logger.debug("Meta - cpraOptOut: $cpraOptOut")
        //noinspection KotlinConstantConditions
        when {
            cpraOptOut -> {
                // Opting out sets LDU, with 0, 0 as the country and state codes; not opting out
                // sends an empty option list. The else branch cannot be reached for a Boolean.
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
                Logger.debug("AdSettings.setDataProcessingOptions(arrayOf(\"LDU\"), 0, 0)")
            }
            !cpraOptOut -> {
                AdSettings.setDataProcessingOptions(arrayOf<String>())
                Logger.debug("AdSettings.setDataProcessingOptions(arrayOf())")
            }
            else -> {
            }
        }
    }

    override fun hasTestMode(): Boolean = true

    override fun setTestMode(enabled: Boolean) {
        if (enabled) {
            contextReference.applicationContext.apply {
                val deviceIdHashKey = "deviceIdHash"
                // The hash is read from the SDK's own preference file; when the key is absent it
                // is null and is still passed to addTestDevice.
                val deviceIdHash: String? =
                    getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                        .getString(deviceIdHashKey, null)

                AdSettings.addTestDevice(deviceIdHash)
            }
        } else {
            // Turning test mode off removes every registered test device, not only the one added
            // above.
            AdSettings.clearTestDevices()
        }
    }

    /**
     * Before initialization the SDK is not queried and the result is (null, false); after it, the
     * pair holds the stored device hash and whether the SDK reports test mode for this context.
     */
    override fun getTestModeInfo(): Pair<String?, Boolean> = if (isInitialized) {
        contextReference.applicationContext.let { applicationContext ->
            Pair(
                applicationContext.getSharedPreferences(
                    "FBAdPrefs",
                    Context.MODE_PRIVATE
                ).getString("deviceIdHash", null),
                AdSettings.isTestMode(applicationContext)
            )
        }
    } else {
        Pair(null, false)
    }

    override fun muteAdsOnStart(shouldMuteAds: Boolean) {
    }

    /**
     * Adapter Capabilities: Interstitial, Rewarded, Banner.
     */
    /**
     * @return Interstitial, Rewarded, Banner types
     */
    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(
        AdType.INTERSTITIAL, AdType.BANNER, AdType.REWARDED
    )

    /**
     * MREC banners are requested as 250-high rectangles in performNetworkFetch.
     */
    override fun isMRECSupported(): Boolean = true

    /**
     * @return Interstitial, Rewarded, Banner programmatic types
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(
        AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER
    )

    /**
     * The explicit super qualifier selects the ProgrammaticNetworkAdapter implementation among the
     * two supertypes.
     */
    override fun supportsProgrammatic(
        programmaticId: String,
        mediationRequest: MediationRequest
    ): Boolean = super<ProgrammaticNetworkAdapter>.supportsProgrammatic(programmaticId, mediationRequest)

    /**
     * Adapter Ad Fetch:
     * - Interstitial
     * - Rewarded
     * - Banner
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // The future is returned at once: failure paths set it before returning, while load paths
        // pass it to the listener given to the SDK load.
        val future = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val placementId = fetchOptions.networkInstanceId

        // A null or empty placement id ends the fetch with CONFIGURATION_ERROR before any SDK
        // object is created.
        if (TextUtils.isEmpty(placementId)) {
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No placement found."
                    )
                )
            )
        } else {
            // A null application context ends the fetch with an INTERNAL failure in the else
            // branch below.
            val context = contextReference.applicationContext
            if (context != null) {
                when (adType) {
                    AdType.INTERSTITIAL -> {
                        val cachedInterstitialAd = MetaCachedInterstitialAd(
                            InterstitialAd(context, placementId), AdDisplay.newBuilder().build()
                        )

                        // The ad object is built on the calling thread, but the load call is
                        // posted to uiThreadExecutorService.
                        uiThreadExecutorService.submit {
                            loadCachedInterstitial(
                                fetchOptions, cachedInterstitialAd, future
                            )
                        }
                    }
                    AdType.BANNER -> {
                        // Null when the fetch options carry no internal banner options, and then
                        // the size depends only on the tablet flag.
                        val bannerSize = fetchOptions.internalBannerOptions?.getBannerSize()
                        // MREC is checked first, so it wins over the tablet flag: MREC on any
                        // device gives RECTANGLE_HEIGHT_250, while a standard banner gives
                        // BANNER_HEIGHT_90 on a tablet and BANNER_HEIGHT_50 on a phone.
                        val facebookBannerSize = when {
                            bannerSize == BannerSize.MREC -> AdSize.RECTANGLE_HEIGHT_250
                            fetchOptions.isTablet -> AdSize.BANNER_HEIGHT_90
                            else -> AdSize.BANNER_HEIGHT_50 // Phone default
                        }
                        val cachedBannerAd = MetaCachedBannerAd(
                            AdView(
                                context, placementId, facebookBannerSize
                            ), AdDisplay.newBuilder().build()
                        )

                        // The let block runs only for a non-null pmnAd and yields Unit, so the run
                        // fallback runs only when there is no programmatic ad; unlike the other
                        // types, the banner load starts directly on the calling thread.
                        fetchOptions.pmnAd?.let { pmnAd ->
                            Logger.debug("MetaCachedBannerAd - loadPmn() called. PMN = $pmnAd")
                            // Both paths use the same BannerLoadListener; only the programmatic
                            // one attaches the bid markup.
                            cachedBannerAd.ad.loadAd(
                                cachedBannerAd.ad.buildLoadAdConfig()
                                    .withBid(pmnAd.markup)
                                    .withAdListener(BannerLoadListener(cachedBannerAd, future))
                                    .build()
                            )
                            Unit // ensure not null
                        } ?: run {
                            Logger.debug("MetaCachedBannerAd - load() called")
                            // standard 'load' impl. for non-programmatic
                            cachedBannerAd.ad.loadAd(
                                cachedBannerAd.ad.buildLoadAdConfig()
                                    .withAdListener(BannerLoadListener(cachedBannerAd, future))
                                    .build()
                            )
                        }
                    }
                    AdType.REWARDED    -> {
                        val cachedRewardedVideoAd = MetaCachedRewardedVideoAd(
                            RewardedVideoAd(context, placementId),
                            AdDisplay.newBuilder().build()
                        )

                        // Same pattern as the interstitial: the ad object is built here and the
                        // load is posted to the executor.
                        uiThreadExecutorService.submit {
                            loadCachedRewardedVideo(
                                fetchOptions, cachedRewardedVideoAd, future
                            )
                        }
                    }
                    else                -> {
                        // Any ad type other than the three handled fails with UNKNOWN, and the
                        // message names the type.
                        val reason = "Unknown ad type - $adType"
                        val failure = FetchFailure(RequestFailure.UNKNOWN, reason)
                        future.set(DisplayableFetchResult(failure))
                    }
                }
            } else {
                future.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "No Activity"
                        )
                    )
                )
            }
        }
        return future
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo? {
        // A null or empty instance id gives no session info, so null is returned.
        val placementId = network.instanceId
        return if (!TextUtils.isEmpty(placementId)) {
            // The bidder token is requested only when there is a placement id.
            val bidderToken = BidderTokenProvider.getBidderToken(
                contextReference.applicationContext
            )
            // The part before the first '_' is sent, when there is one
            val placementPrefix = if (!TextUtils.isEmpty(placementId) && placementId.indexOf('_') > 0) {
                placementId.split("_".toRegex()).toTypedArray()[0]
            } else {
                ""
            }
            ProgrammaticSessionInfo(
                network.name, placementPrefix, bidderToken
            )
        } else {
            null
        }
    }

    /**
     * Uses the interface's default constraints unchanged.
     */
    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen =
        super<ProgrammaticNetworkAdapter>.programmaticFetchConstraintsWhileShowing()

    /**
     * These helpers take everything they need as parameters and touch no adapter state, so they
     * can run inside the executor task.
     */
    companion object {
        /**
         * Loads the interstitial, with the PMN bid when the fetch options carry one.
         */
        private fun loadCachedInterstitial(
            fetchOptions: FetchOptions,
            cachedInterstitialAd: MetaCachedInterstitialAd,
            future: SettableFuture<DisplayableFetchResult>,
        ) {
            // With a PMN ad the load also requests CacheFlag.ALL and supplies the bid markup;
            // without one only the listener is set, and other load options keep the SDK's
            // defaults.
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug("MetaCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
                cachedInterstitialAd.ad.loadAd(
                    cachedInterstitialAd.ad.buildLoadAdConfig()
                        .withAdListener(
                            MetaInterstitialListener(cachedInterstitialAd, future)
                        )
                        .withCacheFlags(CacheFlag.ALL)
                        .withBid(pmnAd.markup)
                        .build()
                )
                Unit // ensure not null
            } ?: run {
                Logger.debug("MetaCachedInterstitialAd - load() called")
                // standard 'load' impl. for non-programmatic
                cachedInterstitialAd.ad.loadAd(
                    cachedInterstitialAd.ad.buildLoadAdConfig()
                        .withAdListener(
                            MetaInterstitialListener(cachedInterstitialAd, future)
                        )
                        .build()
                )
            }
        }

        private fun loadCachedRewardedVideo(
            fetchOptions: FetchOptions,
            cachedRewardedVideoAd: MetaCachedRewardedVideoAd,
            future: SettableFuture<DisplayableFetchResult>,
        ) {
            // With a PMN ad the load enables failing on cache failure and supplies the bid markup;
            // without one only the listener is set.
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug("MetaCachedRewardedVideoAd - loadPmn() called. PMN = $pmnAd")
                cachedRewardedVideoAd.ad.loadAd(
                    cachedRewardedVideoAd.ad.buildLoadAdConfig()
                        .withAdListener(RewardedVideoLoadListener(cachedRewardedVideoAd, future))
                        .withFailOnCacheFailureEnabled(true)
                        .withBid(pmnAd.markup)
                        .build()
                )
                Unit // ensure not null
            } ?: run {
                Logger.debug("MetaCachedRewardedVideoAd - load() called")
                // standard 'load' impl. for non-programmatic
                cachedRewardedVideoAd.ad.loadAd(
                    cachedRewardedVideoAd.ad.buildLoadAdConfig()
                        .withAdListener(RewardedVideoLoadListener(cachedRewardedVideoAd, future))
                        .build()
                )
            }
        }
    }
}
