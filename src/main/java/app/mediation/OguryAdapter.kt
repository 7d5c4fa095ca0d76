/*
 * Integrates the Ogury SDK as a mediated network, and onStart depends on onInit having run. onInit
 * reads the asset_key configuration value into assetKey and throws when it is null or empty.
 * onStart then builds the Ogury configuration from that key, applies the child-privacy level and
 * starts the SDK. setGdprConsent forwards a mapped consent state, and the test-mode flag changes
 * the ad unit ids used later. performNetworkFetch checks the context and instance id, builds a
 * cached ad of the requested type, attaches a listener holding the result future, and starts the
 * load.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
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
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.ed.OguryBannerAdSize
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class OguryAdapter : NetworkAdapter() {

    /**
     * Null until onInit runs. onStart reads it to build the configuration, and getCredentialsInfo
     * prints "Asset key: null" before then.
     */
    private var assetKey: String? = null
    /**
     * Atomic so a value written by setTestMode is seen by fetches running on other threads.
     */
    private val testModeEnabled = AtomicBoolean(false)

    override fun getIconResource() = R.drawable.`fb_ic_network_ogury`

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_ad_unit_id

    override fun getNetwork(): Network =
        Network.OGURY

    override fun getMarketingVersion(): String =
        Ogury.getSdkVersion().toString()

    override fun getMinimumSupportedVersion(): String =
        "5.2.0"

    /**
     * Reads the configuration directly rather than assetKey, so it gives the right answer even
     * before onInit has stored the key.
     */
    override fun areCredentialsAvailable(): Boolean =
        !isConfigEmpty("asset_key")

    override fun getCredentialsInfo(): List<String> = listOf(
        "Asset key: $assetKey"
    )

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun muteAdsOnStart(isMute: Boolean) {
    }

    override fun getActivities() = listOf(
        "io.presage.interstitial.ui.InterstitialActivity",
        "io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity",
        "io.presage.interstitial.ui.InterstitialAndroid8RotableActivity",
        "io.presage.mraid.browser.ShortcutActivity",
        "io.presage.mraid.browser.Android8AndLaterShortcutActivity"
    )

    override fun getPermissions(): List<String> =
        listOf("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")

    override fun onStart() {
        val oguryConfig = OguryConfiguration.Builder(
            contextReference.applicationContext,
            assetKey
        ).putMonitoringInfo(
            "fyber_fairbid_mediation_version",
            "3.41.0"
        ).build()

        // Either a disabled advertising id or a child user turns the flag on; e.g. an adult user
        // with the id disabled still gets level 2.
        val coppaEnabled = isAdvertisingIdDisabled || UserInfo.isChild()

        Logger.debug("OguryAdapter - setting COPPA flag with the value of $coppaEnabled")
        // Ogury child-privacy mode: 2 when the COPPA flag is set, 1 otherwise
        Ogury.applyChildPrivacy(
            if (coppaEnabled) 2
            else 1
        )

        Ogury.start(oguryConfig)
    }

    override fun setGdprConsent(gdprConsent: Int) {
        // Example: 0 maps to FALSE, 1 to TRUE, and -1 or any other number to UNDEFINED. Whenever
        // the chosen state's value is null, setConsent is not called at all.
        val status = when (gdprConsent) {
            0 -> ConsentState.FALSE
            1 -> ConsentState.TRUE
            else -> ConsentState.UNDEFINED
        }
        status.value?.let {
            OguryChoiceManagerExternal.setConsent(it, "CUSTOM")
        }
    }

    /**
     * Runs before onStart and throws AdapterException with NOT_CONFIGURED when asset_key is
     * missing or empty, leaving assetKey holding that null or empty value.
     */
    @Throws(AdapterException::class)
    override fun onInit() {
        assetKey = getConfiguration().getValue("asset_key")

        if (assetKey.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "Ogury's asset key is not present.")
        }
    }

    override fun isOnBoard(): Boolean {
        return getAdapterDisabledReason() == null
    }

    /**
     * Looks the Ogury class up by name at runtime. isOnBoard is true exactly when this returns
     * null, so onboarding hinges only on that class being present.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        val ogurySdkPresent = Utils.classExists("com.ogury.sdk.Ogury")

        if (!ogurySdkPresent) {
            Logger.error("OguryAdapter - ${getCanonicalName()} not 'on board': class com.ogury.sdk.Ogury not found in the class path. Make sure you've declared the Ogury dependency.")
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }

        return null
    }

    override fun hasTestMode(): Boolean {
        return true
    }

    override fun setTestMode(isEnabled: Boolean) {
        testModeEnabled.getAndSet(isEnabled)
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        // The Boolean reports whether the _test suffix is currently applied to fetches.
        return "Appending _test to Ad Unit IDs" to testModeEnabled.get()
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()

        // Failures here and in the branches below are set synchronously, so the caller receives an
        // already completed future.
        if (contextReference.getApplicationContext() == null) {
            result.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "No Activity"
                    )
                )
            )
        } else {
            if (fetchOptions.networkInstanceId.isNotEmpty()) {
                // Test mode appends the suffix to the instance id, e.g. "abc" becomes "abc_test";
                // otherwise the id is used unchanged.
                val adUnit =
                    if (testModeEnabled.get()) "${fetchOptions.networkInstanceId}_test" else fetchOptions.networkInstanceId
                when (fetchOptions.adType) {
                    Constants.AdType.INTERSTITIAL -> {
                        val oguryInterstitialAd =
                            OguryCachedInterstitialAd(
                                adUnit,
                                contextReference,
                                AdDisplay.newBuilder().build()
                            )

                        Logger.debug("OguryCachedInterstitialAd - load() called")

                        // The listener gets the result future and the cached ad and is attached
                        // before load(), so the load outcome can reach the future through it.
                        oguryInterstitialAd.ad.value
                            .setListener(OguryInterstitialListener(result, oguryInterstitialAd))
                        oguryInterstitialAd.ad.value.load()
                    }

                    Constants.AdType.REWARDED -> {
                        // Same pattern as interstitials: the listener holding the future is
                        // attached first, then load() is called.
                        val oguryOptinVideoAd =
                            OguryCachedRewardedAd(
                                adUnit,
                                contextReference,
                                AdDisplay.newBuilder().build()
                            )

                        Logger.debug("OguryCachedRewardedAd - load() called")

                        oguryOptinVideoAd.ad.value.setListener(
                            OguryRewardedListener(
                                result,
                                oguryOptinVideoAd
                            )
                        )
                        oguryOptinVideoAd.ad.value.load()
                    }

                    Constants.AdType.BANNER -> {
                        val oguryBannerView = OguryCachedBannerAd(
                            adUnit,
                            contextReference,
                            AdDisplay.newBuilder().build()
                        )

                        Logger.debug("OguryCachedBannerAd - load() called")

                        // Banners need the ad unit, the listener and the fixed 320x50 size set on
                        // the view before loadAd() starts the request.
                        oguryBannerView.ad.value.setAdUnit(oguryBannerView.adUnit)
                        oguryBannerView.ad.value.setListener(
                            OguryBannerListener(
                                result,
                                oguryBannerView
                            )
                        )
                        oguryBannerView.ad.value.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50)
                        oguryBannerView.ad.value.loadAd()
                    }

                    else -> {
                        // Any other ad type, for example UNKNOWN, fails with INTERNAL without
                        // creating an ad.
                        result.set(
                            DisplayableFetchResult(
                                FetchFailure(
                                    RequestFailure.INTERNAL,
                                    "Ad type ${fetchOptions.adType} is not supported"
                                )
                            )
                        )
                    }
                }
            } else {
                // An empty instance id is a configuration error. The message names the field using
                // the same string resource as getInstanceNameResource.
                result.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "There's no ${contextReference.applicationContext.getString(R.string.fb_ts_network_instance_ad_unit_id)} defined for this request"
                        )
                    )
                )
            }
        }
        return result
    }
}
