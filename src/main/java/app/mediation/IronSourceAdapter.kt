/*
 * Connects the mediation layer to the IronSource SDK in demand-only mode for interstitial,
 * rewarded and banner ads. The "app_id" configuration value is checked by onInit and passed to the
 * SDK by initSdk. onStart posts initSdk to the UI executor only when both a foreground activity
 * and an application context exist, and adapterStarted records the outcome. initSdk creates the
 * shared interstitial and rewarded listeners, so it must finish before any fetch of those two
 * types. performNetworkFetch validates the request, hands a new future to a cached ad object for
 * the ad type, and returns that future at once.
 */
package app.mediation

import android.app.Activity
import android.content.Context
import app.mediation.AdapterErrorType.NOT_CONFIGURED
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.EnumSet
import java.util.Locale

class IronSourceAdapter : NetworkAdapter() {
    /**
     * Holds the same three ad types as the ad units passed to initISDemandOnly in initSdk.
     */
    private val enabledAdTypes: EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)
    private lateinit var interstitialListener: IronSourceInterstitialListener
    private lateinit var rewardedListener: IronSourceRewardedListener

    override fun getIconResource(): Int = R.drawable.fb_ic_network_ironsource

    override fun isOnBoard(): Boolean = Utils.classExists("com.ironsource.mediationsdk.IronSource")

    override fun getMinimumSupportedVersion(): String = "7.2.1"

    override fun getNetwork(): Network = Network.IRONSOURCE

    override fun getInterceptor(): AbstractInterceptor = IronSourceInterceptor

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_instance_id

    override fun getMarketingVersion(): String = IronSourceUtils.getSDKVersion()

    override fun isAdapterStartAsync(): Boolean = true

    /**
     * Credentials count as available when the "app_id" entry is not empty; getCredentialsInfo
     * shows that same value labelled as the App Key.
     */
    override fun areCredentialsAvailable(): Boolean =
            !isConfigEmpty("app_id")

    override fun getCredentialsInfo(): List<String> =
            listOf(
                    "App Key: ${configuration.getValue("app_id")}"
            )

    override fun getPermissions(): List<String> =
            listOf(
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE"
            )

    override fun getActivities(): List<String> {
        return listOf(
                "com.ironsource.sdk.controller.ControllerActivity",
                "com.ironsource.sdk.controller.InterstitialActivity",
                "com.ironsource.sdk.controller.OpenUrlActivity"
        )
    }

    /**
     * Throws NOT_CONFIGURED when the app key is null or empty, so a blank "app_id" fails here
     * instead of reaching initISDemandOnly.
     */
    @Throws(AdapterException::class)
    override fun onInit() {
        val appKey: CharSequence? = configuration.getValue("app_id")

        if (appKey.isNullOrEmpty()) {
            throw AdapterException(NOT_CONFIGURED, "No App Key for Iron Source")
        }
    }

    override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug(
                String.format(
                        Locale.ENGLISH,
                        "IronSource SDK v%s called with gdprConsent = %s",
                        IronSourceUtils.getSDKVersion(), gdprConsent)
        )
        // Only 0 and 1 change consent: 0 sends false and 1 sends true. Any other value, such as
        // -1, is logged above but leaves the SDK's consent unchanged.
        when (gdprConsent) {
            0 -> IronSource.setConsent(false)
            1 -> IronSource.setConsent(true)
        }
    }

    override fun cpraOptOut(cpraOptOut: Boolean) {
        // The base class handles the flag first, then IronSource receives it as the text "true" or
        // "false" under "do_not_sell".
        super.cpraOptOut(cpraOptOut)
        IronSource.setMetaData("do_not_sell", cpraOptOut.toString())
    }

    override fun onStart() {
        val activity: Activity? = contextReference.foregroundActivity
        val context: Context? = contextReference.applicationContext

        // Starting needs both an activity and a context. If either is missing, the start is marked
        // failed and the SDK is never initialized.
        if (activity == null || context == null) {
            adapterStarted.set(false)
        } else {
            // The SDK setup runs on the UI executor, so adapterStarted is set to true later, at
            // the end of initSdk, not here.
            uiThreadExecutorService.execute { initSdk(activity, context) }
        }
    }

    private fun initSdk(activity: Activity, context: Context) {
        val appKey = configuration.getValue("app_id")

        // Verbose IronSource logging is turned on only while the adapter's own Logger is enabled.
        if (Logger.isEnabled()) {
            com.ironsource.sdk.utils.Logger.enableLogging(1)
            IronSourceLoggerManager.getLogger()
                    .setLoggerDebugLevel(IronSourceLoggerManager::class.java.simpleName, 0)
        }

        IronSource.onResume(activity)
        IronSource.setMediationType("FairBid SDK 3.41.0")
        // The child flag is true when either the advertising ID is disabled or the user is marked
        // as a child. The same value goes to both the device-ID opt-out key and the child-directed
        // key.
        val isChild = isAdvertisingIdDisabled || UserInfo.isChild()
        Logger.debug("IronSourceAdapter - setting COPPA flag with the value of $isChild")
        IronSource.setMetaData("is_deviceid_optout", isChild.toString())
        IronSource.setMetaData("is_child_directed", isChild.toString())

        IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
        // The listeners are created once per start. performNetworkFetch passes these same objects
        // to every cached interstitial or rewarded ad. Reading them before this point throws,
        // because they are lateinit.
        interstitialListener = IronSourceInterstitialListener()
        rewardedListener = IronSourceRewardedListener()
        IronSource.setISDemandOnlyInterstitialListener(interstitialListener)
        IronSource.setISDemandOnlyRewardedVideoListener(rewardedListener)
        // This is set last, so the adapter counts as started only after both listeners are
        // registered.
        adapterStarted.set(true)

    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
            enabledAdTypes

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val instanceId = fetchOptions.networkInstanceId
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        // Checks run in order: an empty instance ID gives a configuration error, then a missing
        // foreground activity gives an internal error. Only then is the ad type considered.
        if (instanceId.isEmpty()) {
            fetchResult.set(
                    DisplayableFetchResult(
                            FetchFailure(
                                    RequestFailure.CONFIGURATION_ERROR, "No instance found."
                            )
                    )
            )

        } else if (contextReference.foregroundActivity == null) {
            fetchResult.set(
                    DisplayableFetchResult(
                            FetchFailure(
                                    RequestFailure.INTERNAL, "No activity found."
                            )
                    )
            )
        } else when (fetchOptions.adType) {
            // Each supported branch builds a cached ad with a fresh AdDisplay and passes it the
            // shared future and the bid's pmnAd. load then decides how that future is completed.
            Constants.AdType.INTERSTITIAL -> {
                val interstitialAd = IronSourceCachedInterstitialAd(
                        instanceId,
                        contextReference,
                        interstitialListener,
                        IronSourceInterceptor,
                        AdDisplay.newBuilder().build()
                ).apply {
                    load(fetchResult, fetchOptions.pmnAd)
                }
            }
            Constants.AdType.REWARDED -> {
                val rewardedAd = IronSourceCachedRewardedAd(
                        instanceId,
                        contextReference,
                        rewardedListener,
                        IronSourceInterceptor,
                        AdDisplay.newBuilder().build()
                ).apply {
                    load(fetchResult, fetchOptions.pmnAd)
                }
            }
            // Banners take screenUtils and use no listener, unlike the interstitial and rewarded
            // branches.
            Constants.AdType.BANNER -> {
                val bannerAd = IronSourceCachedBannerAd(
                        instanceId,
                        contextReference,
                        screenUtils,
                        AdDisplay.newBuilder().build()
                ).apply {
                    load(fetchResult, fetchOptions.pmnAd)
                }
            }
            else -> fetchResult.set(
                    DisplayableFetchResult(
                            FetchFailure(
                                    RequestFailure.INTERNAL, "Unsupported Creative Type"
                            )
                    )
            )
        }
        // The future is returned at once. It is already set when validation failed or the ad type
        // is unsupported; otherwise the cached ad's load completes it.
        return fetchResult
    }

}
