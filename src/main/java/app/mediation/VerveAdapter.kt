/*
 * Connects the HyBid SDK to the mediation framework. onInit reads the two credentials from the
 * configuration, and onStart checks the application context, sets the COPPA flag and starts HyBid
 * initialization, reporting completion through a listener. performNetworkFetch chooses a loader by
 * ad type and returns that loader's fetch future. For interstitial and rewarded ads it prefers a
 * markup-based loader when the options carry a pmnAd. appToken and bidderAppId set in onInit are
 * read later by onStart and by fetches, so onInit must run first.
 */
package app.mediation

import android.app.Application
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import java.util.EnumSet
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

/**
 * HyBid Network Adapter
 */
class VerveAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Either credential alone is enough; both are nullable until onInit runs.
     */
    var bidderAppId: String? = null
    var appToken: String? = null
    private var testMode: Boolean = false

    override fun getNetwork(): Network = Network.VERVE

    /**
     * This is false only when both values are null or empty. For example, token "" and bidder "b1"
     * gives true.
     */
    override fun areCredentialsAvailable(): Boolean =
        !(appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty())

    /**
     * These values are read from the configuration rather than the fields. A missing token prints
     * as "null", while a missing bidder id prints as empty.
     */
    override fun getCredentialsInfo(): List<String> =
        listOf(
            "App auth token: ${getConfiguration()?.getValue(KEY_APP_TOKEN)}",
            "Bidder app id: ${getConfiguration()?.getValue(KEY_APP_BIDDER_ID).orEmpty()}"
        )

    /**
     * The first element is always null.
     */
    override fun getTestModeInfo(): Pair<String?, Boolean> = null to testMode

    override fun getActivities(): List<String> = listOf(
        "net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity",
        "net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity",
        "net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity"
    )

    override fun getIconResource(): Int = R.drawable.fb_ic_network_verve

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_zone_id

    /**
     * The version is read by reflection from HyBid's HYBID_VERSION field, and "not found" is
     * returned if it cannot be read.
     */
    override fun getMarketingVersion(): String =
        reflectionUtils._getValueWithoutInlining(
            "net.pubnative.lite.sdk.HyBid", "HYBID_VERSION", "not found"
        )

    override fun getMinimumSupportedVersion(): String = "2.15.0"

    /**
     * Start completes through the adapterStarted future rather than when onStart returns.
     */
    override fun isAdapterStartAsync(): Boolean = true

    /**
     * The class-path check comes first, so SDK_NOT_INTEGRATED takes precedence over the OS check.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? = when {
        !reflectionUtils._classExists("net.pubnative.lite.sdk.HyBid") -> {
            Logger.debug(
                "$TAG - %s not 'on board': class %s not found in the class path. Make sure you've declared the Verve dependency correctly.",
                marketingName,
                "net.pubnative.lite.sdk.HyBid"
            )
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        !osVersionChecker.isMet() -> AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        else -> null
    }

    override fun hasTestMode(): Boolean = true

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> =
        EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> =
        allAdTypeCapabilities // every supported format is programmatic capable

    override fun getPermissions(): List<String> = emptyList()

    override fun isOnBoard(): Boolean = adapterDisabledReason == null

    /**
     * bidderAppId may be null here when only the token is configured.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo =
        ProgrammaticSessionInfo(
            network.name,
            bidderAppId,
            HyBid.getCustomRequestSignalData()
        )

    /**
     * The flag is kept locally for getTestModeInfo and also passed to HyBid.
     */
    override fun setTestMode(enabled: Boolean) {
        testMode = enabled
        HyBid.setTestMode(enabled)
    }

    /**
     * The consent value is ignored.
     */
    override fun setGdprConsent(hasConsent: Int) {}

    override fun muteAdsOnStart(shouldMute: Boolean) {
        val audioState = if (shouldMute) {
            AudioState.MUTED
        } else {
            AudioState.ON
        }
        HyBid.setVideoAudioStatus(audioState)
    }

    override fun onInit() {
        appToken = configuration?.getValue(KEY_APP_TOKEN)
        bidderAppId = configuration?.getValue(KEY_APP_BIDDER_ID)

        // An exception is thrown only when both keys are missing or empty.
        if (appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorType.NOT_CONFIGURED,
                "Verve's credentials '$KEY_APP_TOKEN' and '$KEY_APP_BIDDER_ID' keys are missing or contain empty values. Verve adapter will not start."
            )
        }
    }

    override fun onStart() {
        val appContext = contextReference.applicationContext
        // Context problems are reported through adapterStarted and the method returns, instead of
        // throwing.
        if (appContext == null) {
            val ex = AdapterException(
                AdapterErrorType.UNKNOWN,
                "Application Context is null. This should never happen ™. Verve adapter will not start."
            )
            adapterStarted.setException(ex)
            return
        }
        if (appContext !is Application) {
            val ex = AdapterException(
                AdapterErrorType.UNKNOWN,
                "Application Context is not of type 'Application'. It's '${appContext::class.java}' instead. This should never happen ™. Verve adapter will not start."
            )
            adapterStarted.setException(ex)
            return
        }

        // This is the same check as in onInit, but here it throws rather than setting
        // adapterStarted.
        if (appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorType.NOT_CONFIGURED,
                "Verve's credentials '$KEY_APP_TOKEN' and '$KEY_APP_BIDDER_ID' keys are missing or contain empty values. Verve adapter will not start."
            )
        }

        // The COPPA flag is set before initialize.
        val isChild = UserInfo.isChild()
        Logger.debug("$TAG - setting COPPA flag with the value of $isChild")
        HyBid.setCoppaEnabled(isChild)
        // A non-empty token wins, and otherwise bidderAppId is used. For example, token null with
        // bidder "b1" initializes with "b1".
        val appToken = if (this.appToken.isNullOrEmpty().not()) {
            this.appToken
        } else {
            bidderAppId
        }
        // The listener receives this adapter, and the outcome of initialization is reported
        // through it.
        HyBid.initialize(appToken, appContext, HyBidInitListener(this))
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val appContext = contextReference.applicationContext
        // Precondition failures come back as futures that are already completed, never as
        // exceptions.
        if (appContext == null) {
            return DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.INTERNAL,
                    "Something is wrong with FairBid: No application context found"
                )
            ).let { result -> SettableFuture.create<DisplayableFetchResult>().apply { set(result) } }
        }
        val networkInstanceId = fetchOptions.networkInstanceId
        if (networkInstanceId.isNullOrEmpty()) {
            return DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.CONFIGURATION_ERROR,
                    "Zone ID not found"
                )
            ).let { result -> SettableFuture.create<DisplayableFetchResult>().apply { set(result) } }
        }
        // Every branch yields a future; unknown types get one that is already failed with
        // INTERNAL.
        val future: SettableFuture<DisplayableFetchResult> = when (fetchOptions.adType) {
            AdType.BANNER -> {
                BannerAdLoader(hyBidWrapper, appContext, networkInstanceId, appToken, uiThreadExecutorService).fetch(fetchOptions)
            }
            AdType.INTERSTITIAL -> {
                // When a pmnAd is present, its markup is prepared instead of a load by appToken.
                val pmnLoader = fetchOptions.pmnAd?.let {
                    PmnInterstitialLoader(hyBidWrapper, appContext, networkInstanceId).apply {
                        ad.setMediationVendor("f")
                        ad.prepareAd(it.markup)
                    }.let { loader -> loader.fetchFuture }
                }
                pmnLoader ?: InterstitialAdLoader(
                    hyBidWrapper,
                    appContext,
                    networkInstanceId,
                    appToken
                ).apply {
                    // Only the non-markup path marks the request as mediation and calls load.
                    ad.setMediation(true)
                    ad.setMediationVendor("f")
                    ad.load()
                }.let { loader -> loader.fetchFuture }
            }
            AdType.REWARDED -> {
                val pmnLoader = fetchOptions.pmnAd?.let {
                    PmnRewardedLoader(
                        hyBidWrapper,
                        appContext,
                        networkInstanceId,
                        AdDisplay.newBuilder().build()
                    ).apply {
                        rewarded.setMediationVendor("f")
                        rewarded.prepareAd(it.markup)
                    }.let { loader -> loader.fetchFuture }
                }
                pmnLoader ?: RewardedAdLoader(
                    hyBidWrapper,
                    appContext,
                    networkInstanceId,
                    appToken,
                    AdDisplay.newBuilder().build()
                ).apply {
                    rewarded.setMediation(true)
                    rewarded.setMediationVendor("f")
                    rewarded.load()
                }.let { loader -> loader.fetchFuture }
            }
            else -> SettableFuture.create<DisplayableFetchResult>().also { fetchResult ->
                fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unknown Ad Type")))
            }
        }
        return future
    }

    /**
     * This is read by getAdapterDisabledReason, so it affects isOnBoard.
     */
    val osVersionChecker: MinSdkChecker = MinSdkChecker(19)

    val reflectionUtils: Utils = Utils()

    /**
     * A single wrapper is shared by every loader this adapter creates.
     */
    val hyBidWrapper = HyBidWrapper()

    companion object {

        private const val TAG: String = "VerveAdapter"

        // These are the configuration keys read in onInit and getCredentialsInfo.
        private const val KEY_APP_TOKEN = "app_token"

        private const val KEY_APP_BIDDER_ID = "bidder_app_id"
    }
}
