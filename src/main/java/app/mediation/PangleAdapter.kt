/*
 * Configures and starts PAGSdk, and hands fetches to per-format adapters by ad type. onStart uses
 * the appId that onInit reads from configuration, so onInit has to run first; onStart then adds
 * the stored GDPR, do-not-sell and child-directed values to the PAGConfig. Start is asynchronous,
 * and adapterStarted is set from the init callback. setGdprConsent writes straight to PAGConfig
 * once started and otherwise keeps the value for onStart, while cpraOptOut only stores its value.
 * Fetch errors come back as completed futures holding a FetchFailure instead of being thrown.
 */
package app.mediation

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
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

class PangleAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    private val pangleSdk = PangleSdkWrapper

    private var appId: String? = null
    /**
     * Both flags start at -1, meaning no value was received; onStart applies them only when they
     * are 0 or 1.
     */
    private var gdprConsent = -1
    private var doNotSell = -1

    /**
     * Lazy, so the token is fetched from PAGSdk on the first session-info request and the same
     * string is reused for the rest of this adapter's life.
     */
    private val biddingToken: String by lazy {
        PAGSdk.getBiddingToken()
    }

    override fun onStart() {
        val context = contextReference.applicationContext
        val config = PAGConfig.Builder()
            .appId(appId)
            .supportMultiProcess(false)
            .useTextureView(true)
            .setUserData("[{\"name\":\"mediation\",\"value\":\"FairBid\"},{\"name\":\"adapter_version\",\"value\":\"3.41.0\"}]")
            .apply {
                // Stored consent 0 is passed as 1 and 1 as 0, the same mapping setGdprConsent
                // uses; -1 or any other value leaves GDPR consent unset.
                when (gdprConsent) {
                    0 -> setGDPRConsent(1)
                    1 -> setGDPRConsent(0)
                }
            }
            .apply {
                val isChild = UserInfo.isChild()
                Logger.debug("PangleAdapter - setting COPPA flag with the value of $isChild")
                // The child-directed flag is always set, as 1 or 0.
                setChildDirected(if (isChild) 1 else 0)
            }
            .apply {
                when (doNotSell) {
                    // The do-not-sell value is passed on unchanged; -1 skips the call.
                    0, 1 -> setDoNotSell(doNotSell)
                }
            }
            .build()

        // The fail callback's code and message are not used; both outcomes only set
        // adapterStarted.
        pangleSdk.initialize(context, config, object : PAGSdk.PAGInitCallback {
            override fun success() {
                adapterStarted.set(true)
            }

            override fun fail(code: Int, message: String) {
                adapterStarted.set(false)
            }
        })
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val resultFuture = SettableFuture.create<DisplayableFetchResult>()
        val context = contextReference.applicationContext

        // Without an application context the result is an INTERNAL failure, completed before it is
        // returned.
        if (context == null) {
            val failure = FetchFailure(RequestFailure.INTERNAL, "Something is wrong with FairBid")
            resultFuture.set(DisplayableFetchResult(failure))
        } else {
            val slotId = fetchOptions.networkInstanceId
            // A null or blank network instance id ends in a CONFIGURATION_ERROR failure.
            if (!slotId.isNullOrBlank()) {
                val executor = uiThreadExecutorService
                return when (fetchOptions.adType) {
                    Constants.AdType.INTERSTITIAL -> {
                        val adFetcher = PangleInterstitialAdapter(slotId, contextReference, executor, PangleInterceptor, PangleInterstitialLoader)
                        // If the options carry a programmatic ad, that ad is loaded; otherwise a
                        // regular load runs. Either way the fetcher's own future is returned.
                        fetchOptions.pmnAd?.let { adFetcher.loadPmn(it) } ?: adFetcher.load()
                    }
                    Constants.AdType.REWARDED -> {
                        val adFetcher = PangleRewardedAdapter(slotId, contextReference, executor, PangleInterceptor, PangleRewardedLoader)
                        fetchOptions.pmnAd?.let { adFetcher.loadPmn(it) } ?: adFetcher.load()
                    }
                    // Banners get the whole fetchOptions and no executor or interceptor.
                    Constants.AdType.BANNER ->
                        PangleBannerAdapter(slotId, contextReference, PangleBannerLoader).load(fetchOptions)
                    else -> {
                        // Any other ad type returns resultFuture directly, already holding an
                        // UNKNOWN failure.
                        val failure = FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - ${fetchOptions.adType}")
                        resultFuture.set(DisplayableFetchResult(failure))
                        resultFuture
                    }
                }
            } else {
                val failure = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Slot Id not found.")
                resultFuture.set(DisplayableFetchResult(failure))
            }
        }

        // Reached only by the missing-context and missing-slot paths, so the future is already
        // complete.
        return resultFuture
    }

    override fun getProgrammaticSessionInfo(network: NetworkModel, mediationRequest: MediationRequest): ProgrammaticSessionInfo =
        ProgrammaticSessionInfo(network.name, appId, biddingToken)

    override fun onInit() {
        appId = configuration.getValue("app_id")
        // A null or empty app id throws AdapterException with NOT_CONFIGURED.
        if (appId.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorReason.NOT_CONFIGURED, "$marketingName's app id is not present.")
        }
    }

    override fun getMinimumSupportedVersion(): String = "3.7.1.1"

    /**
     * Null means the PAGSdk class was found by name; isOnBoard treats null as usable.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? =
		if (Utils.classExists("com.bytedance.sdk.openadsdk.api.init.PAGSdk").not()) {
			Logger.error(
				"PangleAdapter - $canonicalName not 'on board': class com.bytedance.sdk.openadsdk.api.init.PAGSdk not found in the class path. " +
						"Make sure you've declared the $marketingName dependency."
			)
			AdapterDisabledReason.SDK_NOT_INTEGRATED
		} else {
			null
		}

    /**
     * Native SDK network constant
     */
    override fun getNetwork(): Network = Network.PANGLE

    override fun getMarketingVersion(): String = PAGSdk.getSDKVersion()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = adTypeCapabilities

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> = adTypeCapabilities

    override fun getIconResource(): Int = R.drawable.fb_ic_network_pangle

    override fun getInterceptor(): AbstractInterceptor = PangleInterceptor

    override fun muteAdsOnStart(muteOnStart: Boolean) {
        // no-op
    }

    /**
     * Checks the configuration key, not the appId field, so this can be true before onInit runs.
     */
    override fun areCredentialsAvailable(): Boolean = isConfigEmpty("app_id").not()

    override fun getCredentialsInfo(): List<String> = listOf("App id: $appId")

    override fun getActivities(): List<String> = listOf(
        "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTDelegateActivity",
        "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity",
        "com.bytedance.sdk.openadsdk.adapter.PangleAdInterstitialActivity"
    )

    /**
     * True because start finishes only when the init callback sets adapterStarted.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun isOnBoard(): Boolean = adapterDisabledReason == null

    override fun setGdprConsent(consent: Int) {
        // getOrDefault(false) treats a missing value as not started, so consent received before
        // start is only kept for onStart.
        if (adapterStarted.getOrDefault(false)) {
            when (consent) {
                0 -> PAGConfig.setGDPRConsent(1)
                1 -> PAGConfig.setGDPRConsent(0)
            }
        } else {
            gdprConsent = consent
        }
    }

    override fun cpraOptOut(cpraOptOut: Boolean) {
        super.cpraOptOut(cpraOptOut)
        // true becomes 1 and false becomes 0; the value is read only in onStart, so calls made
        // after start do not reach PAGSdk from here.
        doNotSell = when (cpraOptOut) {
            true -> 1
            false -> 0
        }
    }

    override fun getPermissions(): List<String> = listOf(
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.WAKE_LOCK"
    )

    companion object {
        // One shared EnumSet is returned by both capability getters.
        private val adTypeCapabilities = EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)
    }
}
