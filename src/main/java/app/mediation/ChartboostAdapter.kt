/*
 * Connects the Chartboost SDK to mediation for interstitial and rewarded ads. onInit reads app_id
 * and app_signature from the configuration and throws when either is blank. onStart uses the
 * fields that onInit filled, so it needs onInit to have run first; it starts the SDK and then
 * sends the COPPA flag and log level. The privacy setters forward GDPR and CCPA choices whenever
 * an application context exists. performNetworkFetch creates one cached ad per request, attaches
 * an SDK ad with a listener to it and returns that object's future; failures found up front come
 * back as a future that is already completed.
 */
package app.mediation

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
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

import java.util.EnumSet

class ChartboostAdapter : NetworkAdapter() {
    /**
     * Filled by onInit and empty until then.
     */
    var appId = ""
    var appSignature = ""

    /**
     * Requires the same two keys that onInit reads and rejects when blank.
     */
    override fun areCredentialsAvailable(): Boolean {
        return !isConfigEmpty("app_id") && !isConfigEmpty("app_signature")
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)
    }

    override fun getInterceptor(): AbstractInterceptor {
        return ChartboostInterceptor
    }

    override fun getPermissions(): List<String> {
        return listOf(
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET
        )
    }

    /**
     * onStart only launches the SDK; the outcome goes to the ChartboostStartListener that onStart
     * creates.
     */
    override fun isAdapterStartAsync(): Boolean {
        return true
    }

    override fun getActivities(): List<String> {
        return listOf("com.chartboost.sdk.view.CBImpressionActivity")
    }

    /**
     * A missing configuration and a missing key both become empty strings, so the blank check
     * below covers both cases.
     */
    override fun onInit() {
        appId = getConfiguration()?.getValue("app_id") ?: ""
        appSignature = getConfiguration()?.getValue("app_signature") ?: ""

        // Whitespace counts as blank, so an app_id of " " is rejected with NOT_CONFIGURED.
        if (appId.isBlank() || appSignature.isBlank()) {
            throw AdapterException(
                AdapterErrorType.NOT_CONFIGURED,
                "Chartboost app id or signature not defined, SDK won't start"
            )
        }
    }

    /**
     * Reads the configuration directly, so it shows the raw entries rather than the fields set by
     * onInit.
     */
    override fun getCredentialsInfo(): List<String> {
        return arrayOf(
            "App ID: " + getConfiguration()?.getValue("app_id"),
            "Signature: " + getConfiguration()?.getValue("app_signature")
        ).asList()
    }

    override fun onStart() {
        val applicationContext = contextReference?.applicationContext
        // Without an application context the SDK cannot start, so start is marked failed at once.
        if (applicationContext == null) {
            adapterStarted.set(false)
            return
        }

        val listener = ChartboostStartListener(this)
        Chartboost.startWithAppId(applicationContext, appId, appSignature, listener)

        // Either condition alone makes the COPPA flag true; the flag is sent after startWithAppId
        // has been called.
        val isUserChild: Boolean = (isAdvertisingIdDisabled || UserInfo.isChild())
        Logger.debug("ChartboostAdapter - setting COPPA flag with the value of $isUserChild")
        Chartboost.addDataUseConsent(applicationContext, COPPA(isUserChild))

        // Chartboost logging follows the mediation logger: everything when it is enabled, nothing
        // otherwise.
        Chartboost.setLoggingLevel(if (Logger.isEnabled()) LoggingLevel.ALL else LoggingLevel.NONE)
    }

    override fun getNetwork(): Network {
        return Network.CHARTBOOST
    }

    override fun getMarketingVersion(): String {
        // The SDK is only called when its class exists, since calling a missing class would throw;
        // otherwise the result is "?".
        return if (isOnBoard()) Chartboost.getSDKVersion() else "?"
    }

    override fun getMinimumSupportedVersion(): String {
        return "9.1.0"
    }

    /**
     * The SDK counts as on board whenever its main class can be loaded by name.
     */
    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.chartboost.sdk.Chartboost")
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    /**
     * With no context, consent is dropped and only a debug line records it.
     */
    override fun setGdprConsent(consent: Int) {
        val applicationContext = contextReference?.applicationContext
        if (applicationContext == null) {
            Logger.debug("Chartboost - Cannot set GDPR consent - Context is null")
            return
        }
        // 0 maps to non-behavioral and 1 to behavioral; any other value, for example -1, returns
        // without calling Chartboost.
        val gdpr = when (consent) {
            0 -> GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL)
            1 -> GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL)
            else -> return
        }
        Chartboost.addDataUseConsent(applicationContext, gdpr)
    }

    override fun cpraOptOut(isOptingOut: Boolean) {
        // The base class is updated first, even when the Chartboost call is skipped below for lack
        // of a context.
        super.cpraOptOut(isOptingOut)

        val applicationContext = contextReference?.applicationContext
        if (applicationContext == null) {
            Logger.debug("Chartboost - Cannot set CCPA consent - Context is null")
            return
        }

        val consent = if (isOptingOut) {
            CCPA.CCPA_CONSENT.OPT_OUT_SALE
        } else {
            CCPA.CCPA_CONSENT.OPT_IN_SALE
        }
        Chartboost.addDataUseConsent(applicationContext, CCPA((consent)))
    }

    override fun clearCcpaString() {
        // As in cpraOptOut, the base class is reset before the context check.
        super.clearCcpaString()

        val applicationContext = contextReference?.applicationContext
        if (applicationContext == null) {
            Logger.debug("Chartboost - Cannot reset CCPA consent - Context is null")
            return
        }

        Chartboost.clearDataUseConsent(applicationContext, "us_privacy")
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_chartboost
    }


    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_named_location
    }

    /**
     * Returns either a fresh future completed here for errors found up front, or the cached ad's
     * own future, which is left for the listener given to the SDK ad to complete.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

        // Assigned only on the failure paths, because both success branches return early.
        val fetchResult: DisplayableFetchResult

        // The instance id serves as the Chartboost location, so an empty id gives
        // CONFIGURATION_ERROR without contacting the SDK.
        if (fetchOptions.networkInstanceId.isEmpty()) {
            fetchResult = DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.CONFIGURATION_ERROR,
                    "No location found."
                )
            )
        } else {
            when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> {
                    // A new cached ad per fetch gives each request its own AdDisplay and future,
                    // so fetches for the same location share no state.
                    val cachedAd = ChartboostInterstitialCachedAd(
                        fetchOptions.networkInstanceId, ChartboostInterceptor,
                        AdDisplay.newBuilder().build()
                    )
                    // A PMN request is answered on the cached ad's own future, which is returned
                    // already completed with NO_FILL.
                    val pmnAd = fetchOptions.pmnAd
                    if (pmnAd != null) {
                        Logger.debug("ChartboostInterstitialCachedAd - loadPmn() called. PMN = $pmnAd")
                        // Chartboost has no programmatic interstitials, so a PMN request always fails.
                        cachedAd.fetchResult.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.NO_FILL,
                                    "Chartboost does not have programmatic interstitials."
                                )
                            )
                        )
                        return cachedAd.fetchResult
                    }

                    Logger.debug("ChartboostInterstitialCachedAd - load() called")
                    // The interstitial is stored on the cached ad before cache() starts loading,
                    // so the cached ad holds it before any listener callback.
                    val interstitial = Interstitial(cachedAd.location, ChartboostInterstitialListener(cachedAd))
                    cachedAd.interstitialAd = interstitial
                    interstitial.cache()
                    return cachedAd.fetchResult
                }

                Constants.AdType.REWARDED -> {
                    // Follows the interstitial branch, using ChartboostRewardedCachedAd and
                    // ChartboostRewardedListener.
                    val cachedAd = ChartboostRewardedCachedAd(
                        fetchOptions.networkInstanceId, ChartboostInterceptor,
                        AdDisplay.newBuilder().build()
                    )
                    val pmnAd = fetchOptions.pmnAd
                    if (pmnAd != null) {
                        Logger.debug("ChartboostRewardedCachedAd - loadPmn() called. PMN = $pmnAd")
                        // Chartboost has no programmatic rewarded ads, so a PMN request always fails.
                        cachedAd.fetchResult.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.NO_FILL,
                                    "Chartboost does not have programmatic rewarded ads."
                                )
                            )
                        )
                        return cachedAd.fetchResult
                    }

                    Logger.debug("ChartboostRewardedCachedAd - load() called")
                    // rewardedAd must be set before cache(), because
                    // ChartboostRewardedCachedAd.isAvailable returns false while it is null.
                    val rewarded = Rewarded(cachedAd.location, ChartboostRewardedListener(cachedAd))
                    cachedAd.rewardedAd = rewarded
                    rewarded.cache()
                    return cachedAd.fetchResult
                }

                else -> {
                    // Any type other than interstitial or rewarded ends here, matching
                    // getAllAdTypeCapabilities.
                    fetchResult = DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "Chartboost does not support the selected placement type"
                        )
                    )
                }
            }
        }
        // Only failures reach this point, and the future is completed before it is returned, so
        // callers see the result at once.
        fetchFuture.set(fetchResult)
        return fetchFuture
    }
}
