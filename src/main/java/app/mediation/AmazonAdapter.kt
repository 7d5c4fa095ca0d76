/*
 * Connects Amazon APS bidding to the mediation adapter framework: it checks that the APS SDK class
 * is on the class path, decodes a price-point table from the configuration during init, and
 * fetches banner, interstitial and rewarded slots by UUID. Each fetch builds a per-format ad
 * object that shares apsApiWrapper and gets a new PricePointDecoder. That object is then either
 * fed a stored pair taken from APSAdapter.b for the slot, or registered in APSAdapter.a before the
 * slot loader is asked to load. onInit must succeed before any price is decoded, because
 * pricePoints is assigned only there.
 */
package app.mediation

import android.os.Build
import android.util.Base64

import com.amazon.device.ads.AdRegistration
import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.R

import java.util.EnumSet
import java.util.Locale

import org.json.JSONObject

class AmazonAdapter() : CachingNetworkAdapter() {

    //<editor-fold defaultstate="collapsed" desc="PROPERTIES">

    val apsApiWrapper = ApsApiWrapper()
    /**
     * Maps each key of the decoded meta_data JSON to its numeric value. It is assigned only in
     * onInit, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pricePoints: Map<String, Double>

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="OVERRIDEN METHODS">

    override fun getNetwork(): Network = Network.AMAZON

    override fun getMarketingVersion(): String = AdRegistration.getVersion()

    /**
     * Compared against the semver part of the marketing version in
     * isIntegratedVersionBelowMinimum.
     */
    override fun getMinimumSupportedVersion(): String = "9.6.0"

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_slot_uuid

    override fun getTestModeInfo(): Pair<String, Boolean> = Pair("", AdRegistration.isTestMode())

    override fun getIconResource(): Int = R.drawable.fb_ic_network_amazon

    override fun getCredentialsInfo(): List<String> = emptyList()

    override fun getActivities(): List<String> = emptyList()

    override fun getPermissions(): List<String> =
        listOf(
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE
        )

    /**
     * True only when getAdapterDisabledReason finds no problem.
     */
    override fun isOnBoard(): Boolean = getAdapterDisabledReason() == null

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // Probes for the APS class by name, so an absent dependency yields SDK_NOT_INTEGRATED
        // rather than a class reference.
        if (!Utils.classExists("com.amazon.device.ads.DtbConstants")) {
            Logger.debug(
                "AmazonAdapter - %s not 'on board': class %s not found in the class path. "
                        + "Make sure you've declared the Amazon Aps dependency correctly.",
                marketingName,
                "com.amazon.device.ads.DtbConstants"
            )
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        }

        return null
    }

    /**
     * Inverts the comparison result. For example, "aps-android-9.6.0-x" yields "9.6.0", which
     * equals the minimum, so the check gives TRUE and this returns FALSE (not below). Without the
     * prefix, substringAfter keeps the whole string and substringBefore cuts at its first dash.
     * UNDEFINED passes through unchanged.
     */
    override fun isIntegratedVersionBelowMinimum(): ConsentState {
        // The reported version looks like "aps-android-<semver>-<suffix>"
        val isEqualOrGreaterThan = Utils.isSemVersionEqualOrGreaterThan(
            marketingVersionSafely.substringAfter("aps-android-").substringBefore("-"),
            getMinimumSupportedVersion()
        )

        return when (isEqualOrGreaterThan) {
            ConsentState.TRUE -> ConsentState.FALSE
            ConsentState.FALSE -> ConsentState.TRUE
            ConsentState.UNDEFINED -> ConsentState.UNDEFINED
        }
    }

    /**
     * Decodes the meta_data configuration value from Base64, passes it through gunzipToString,
     * parses it as a JSON object and maps every key to getDouble of its value. The catch turns any
     * failure into the same INVALID_APS_META_DATA error, and pricePoints then stays unassigned.
     * That covers the missing-value exception thrown inside the try, bad Base64 or gzip data,
     * invalid JSON and non-numeric values.
     */
    @Throws(AdapterException::class)
    override fun onInit() {
        try {
            val metaDataString = configuration.getValue("meta_data")
                ?: throw AdapterException(AdapterErrorType.INVALID_APS_META_DATA)

            val decodedString = Base64.decode(metaDataString, Base64.DEFAULT)

            val metaDataJsonString = decodedString.gunzipToString()

            val jsonMap = JSONObject(metaDataJsonString)

            // A non-numeric value makes getDouble throw, which the catch below converts.
            pricePoints = jsonMap.keys()
                .asSequence()
                .associateWith { jsonMap.getDouble(it) }
        } catch (ex: Throwable) {
            throw AdapterException(AdapterErrorType.INVALID_APS_META_DATA)
        }
    }

    override fun isAdapterStartAsync(): Boolean = true

    override fun onStart() {
        // The started flag is set synchronously inside onStart; APS SDK logging is enabled only
        // when the framework Logger is enabled.
        adapterStarted.set(true)

        if (Logger.isEnabled()) {
            AdRegistration.enableLogging(true)
        }
    }

    /**
     * Resolves the machine for this ad type and instance id. A failed machine is removed and
     * completed with a CANCELED failure before the superclass supplies one. A fetching machine is
     * kept and its slot is loaded again. Any other state returns the existing machine, and with no
     * entry the superclass decides.
     */
    override fun getStateMachine(
        fetchStateMap: FetchStateMap,
        fetchOptions: FetchOptions,
        fetchStartTime: Long
    ): FetchStateMachine {
        val fetchStateKey = FetchStateKey(fetchOptions.adType, fetchOptions.networkInstanceId)

        return fetchStateMap.stateMachines[fetchStateKey]?.run {
            when (currentState) {
                FetchState.failed -> {
                    // Removing before delegating leaves no entry for this key when
                    // super.getStateMachine runs.
                    fetchStateMap.stateMachines.remove(fetchStateKey)?.setFailureResult(
                        FetchFailure(RequestFailure.CANCELED, "The request was canceled")
                    )

                    super.getStateMachine(fetchStateMap, fetchOptions, fetchStartTime)
                }
                FetchState.fetching -> {
                    // A fetch is still running: ask the slot loader to load the slot again
                    val slotUuid = fetchOptions.networkInstanceId

                    when (fetchOptions.adType) {
                        Constants.AdType.BANNER -> {
                            // Uses the same size choice as performNetworkFetch: MREC gives
                            // 300x250, otherwise a tablet gives 728x90 and anything else 320x50.
                            val (width, height) =
                                if (fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC)
                                    MREC_SIZE
                                else if (fetchOptions.isTablet)
                                    LEADERBOARD_SIZE
                                else
                                    BANNER_SIZE

                            // With no slot loader the safe call skips the reload, and the running
                            // machine is still returned.
                            APSAdapter.getSlotLoader()?.loadAPSBannerSlot(slotUuid, width, height)
                        }
                        Constants.AdType.INTERSTITIAL -> {
                            APSAdapter.getSlotLoader()?.loadAPSInterstitialSlot(slotUuid)
                        }
                        Constants.AdType.REWARDED -> {
                            APSAdapter.getSlotLoader()?.loadAPSRewardedSlot(slotUuid)
                        }
                        else -> Unit
                    }

                    this
                }
                else -> this
            }
        } ?: super.getStateMachine(fetchStateMap, fetchOptions, fetchStartTime)
    }

    override fun hasTestMode(): Boolean = true

    override fun areCredentialsAvailable(): Boolean = true

    override fun setTestMode(enabled: Boolean) {
        // Flip the testMode field of an existing AdRegistration instance, otherwise enable testing directly
        val adRegistrationInstance =
            ReflectionHelper.getStaticFieldValue(AdRegistration::class.java.name, "adRegistrationInstance") as AdRegistration?

        if (adRegistrationInstance != null) {
            // A missing testMode field leaves the instance unchanged. An IllegalAccessException is
            // printed and swallowed, so this method never reports failure to its caller.
            try {
                val testModeField = ReflectionHelper.findField(adRegistrationInstance.javaClass, "testMode")
                testModeField?.set(adRegistrationInstance, enabled)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            AdRegistration.enableTesting(enabled)
        }
    }

    /**
     * Muting and GDPR consent are accepted but have no effect in this adapter.
     */
    override fun muteAdsOnStart(mute: Boolean) = Unit

    override fun setGdprConsent(consentStatus: Int) = Unit

    /**
     * Only a ready machine counts as cached; dirty ones do not, although both price lookups below
     * accept them.
     */
    override fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean =
        fetchStateMachine.currentState == FetchState.ready

    /**
     * Looks up a ready or dirty cached ad. The nullable cast yields null when there is none, so
     * the price is null too.
     */
    override fun getCachedPrice(
        adType: Constants.AdType,
        instanceId: String
    ): Double? =
        (getCachedAd(adType, instanceId, listOf(FetchState.ready, FetchState.dirty)) as ApsCachedAd?)?.price

    /**
     * Uses the same lookup as getCachedPrice but reads priceLazy.value and widens it to Double;
     * with no cached ad the result is null.
     */
    override fun getCachedLazyPrice(
        adType: Constants.AdType,
        instanceId: String
    ): Double? =
        (getCachedAd(adType, instanceId, listOf(FetchState.ready, FetchState.dirty)) as ApsCachedAd?)?.run {
            priceLazy.value.toDouble()
        }

    /**
     * Completes the returned future here only on errors. An empty slot UUID gives
     * CONFIGURATION_ERROR, a null slot loader gives INTERNAL, and an unsupported ad type gives
     * INTERNAL naming the type. For banner, interstitial and rewarded, the future is handed to a
     * new ad object and returned without being set by this method.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResultFuture = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val slotUuid = fetchOptions.networkInstanceId

        // Checked before the slot loader, so an empty UUID always reports a configuration error.
        if (slotUuid.isEmpty()) {
            fetchResultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No slot UUID found."
                    )
                )
            )
        } else if (APSAdapter.getSlotLoader() != null) {
            when (adType) {
                Constants.AdType.BANNER -> {
                    val (width, height) = if (fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC)
                        MREC_SIZE
                    else if (fetchOptions.isTablet)
                        LEADERBOARD_SIZE
                    else
                        BANNER_SIZE

                    // Receives the future together with the shared executor, context, wrapper and
                    // a decoder bound to this adapter's pricePoints.
                    val ad: DisplayableFetchAdapter<AmazonBannerAd> = AmazonBannerAdFactory(
                        width,
                        height,
                        screenUtils,
                        fetchOptions,
                        fetchResultFuture,
                        uiThreadExecutorService,
                        contextReference,
                        apsApiWrapper,
                        PricePointDecoder(this)
                    )

                    val slotLoadAction = APSBannerLoadAction(slotUuid, width, height)

                    val bidInfoMap = APSAdapter.b

                    // If APSAdapter.b holds an entry for this slot, the entry is removed, so it is
                    // consumed once. Its pair then goes to loadBidInfo with no new slot load.
                    // Otherwise the ad is stored in APSAdapter.a under the slot UUID before the
                    // load action runs.
                    if (bidInfoMap.containsKey(slotUuid)) {
                        bidInfoMap.remove(slotUuid)?.run {
                            ad.loadBidInfo(this.first, this.second)
                        }
                    } else {
                        APSAdapter.a[slotUuid] = ad

                        slotLoadAction.invoke()
                    }
                }
                Constants.AdType.INTERSTITIAL -> {
                    val ad = BiddingInterstitialAd(
                        fetchResultFuture,
                        uiThreadExecutorService,
                        contextReference,
                        apsApiWrapper,
                        PricePointDecoder(this)
                    )

                    val slotLoadAction = APSInterstitialLoader(slotUuid)

                    val bidInfoMap = APSAdapter.b

                    // Uses the same either-or as the banner branch, with no size selection.
                    if (bidInfoMap.containsKey(slotUuid)) {
                        bidInfoMap.remove(slotUuid)?.run {
                            ad.loadBidInfo(this.first, this.second)
                        }
                    } else {
                        APSAdapter.a[slotUuid] = ad

                        slotLoadAction.invoke()
                    }
                }
                Constants.AdType.REWARDED -> {
                    val ad = AmazonRewardedAdapterFactory(
                        fetchResultFuture,
                        uiThreadExecutorService,
                        contextReference,
                        apsApiWrapper,
                        PricePointDecoder(this)
                    )

                    val slotLoadAction = APSRewardedLoader(slotUuid)

                    val bidInfoMap = APSAdapter.b

                    // Uses the same either-or again, for the rewarded ad object.
                    if (bidInfoMap.containsKey(slotUuid)) {
                        bidInfoMap.remove(slotUuid)?.run {
                            ad.loadBidInfo(this.first, this.second)
                        }
                    } else {
                        APSAdapter.a[slotUuid] = ad

                        slotLoadAction.invoke()
                    }
                }
                else -> {
                    // Locale.ROOT keeps the uppercased type name independent of the device locale.
                    fetchResultFuture.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.INTERNAL,
                                "Unsupported ad format ${adType.toString().uppercase(
                                    Locale.ROOT
                                )}")
                        )
                    )
                }
            }
        } else {
            // Reached when the slot UUID is set but APSAdapter.getSlotLoader() returns null.
            fetchResultFuture.set(DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.INTERNAL,
                    "bidInfo callback handler missing"
                )
            ))
        }

        return fetchResultFuture
    }

    override fun isMRECSupported() = true

    companion object {
        /**
         * Width to height pairs, destructured by the size choice in getStateMachine and
         * performNetworkFetch.
         */
        val LEADERBOARD_SIZE = Pair(728, 90)
        val BANNER_SIZE = Pair(320, 50)
        val MREC_SIZE = Pair(300, 250)
    }

    //</editor-fold>
}
