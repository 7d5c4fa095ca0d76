package app.mediation

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.app.Application
import android.text.TextUtils

import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.StringRes

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.user.UserInfo

import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fyber FairBid Adapters
 * AdColonyNetworkAdapter
 */

class AdColonyNetworkAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * The application id
     */
    var appId: String? = null

    /**
     * Network lock to avoid concurrency issues
     */
    val lock = Any()

    /**
     * @return the [Network] enumeration
     */
    override fun getNetwork() = Network.ADCOLONY

    /**
     * @return the adapter's version
     */
    override fun getMarketingVersion(): String {
        return AdColony.getSDKVersion()
    }

    /**
     * @return the network SDK's minimum supported build version as a [String]
     */
    override fun getMinimumSupportedVersion(): String {
        return "4.7.1"
    }

    /**
     * @return true if the classes of the network SDK were able to be loaded, false otherwise
     */
    override fun isOnBoard(): Boolean {
        return when {
            // Only the 3.x SDK package counts as on board; finding the 2.x package instead logs a
            // warning and still reports the network as unavailable.
            Utils.classExists("com.adcolony.sdk.AdColony") -> true
            Utils.classExists("com.jirbo.adcolony.AdColony") -> {
                Logger.warn("AdColony 2.x not supported, please update to AdColony 3.x")
                false
            }
            else -> false
        }
    }

    /**
     * @return the file path to your network's icon
     */
    @DrawableRes
    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_adcolony
    }

    @StringRes
    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_zone_id
    }

    /**
     * Reads the application id from the configuration object and fails when it is missing.
     * */
    override fun onInit() {
        // Runs before onStart, which passes this value to AdColony.configure, so a missing or
        // empty id stops the adapter here instead of configuring with no app id.
        appId = configuration.getValue("app_id")
        if (TextUtils.isEmpty(appId)) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "No App ID for AdColony")
        }
    }

    override fun getPermissions(): MutableList<String> {
        return Arrays.asList(ACCESS_NETWORK_STATE, INTERNET)
    }

    override fun getActivities(): List<String> {
        return Arrays.asList(
            "com.adcolony.sdk.AdColonyInterstitialActivity",
            "com.adcolony.sdk.AdColonyAdViewActivity"
        )
    }

    override fun areCredentialsAvailable(): Boolean {
        return !isConfigEmpty("app_id")
    }

    /**
     * Initialize the network SDK. This allows for logging network specific configuration information from the configuration object.
     */
    override fun onStart() {
        val appOptions = AdColonyAppOptions()

        // Installs on Amazon devices are reported to the SDK as coming from the "amazon" store;
        // other devices leave the origin store unset.
        if (genericUtils.isRunningOnAmazonDevice) {
            appOptions.setOriginStore("amazon")
        }

        // A disabled advertising id is passed on as the child-directed flag, separate from the
        // COPPA framework flag set below from UserInfo.
        appOptions.setIsChildDirectedApp(isAdvertisingIdDisabled)

        val isChild = UserInfo.isChild()

        Logger.debug("AdColonyAdapter - setting COPPA flag with the value of $isChild")

        appOptions.setPrivacyFrameworkRequired(
            "COPPA",
            isChild
        )

        // A foreground activity is preferred when one exists; otherwise the application context is
        // cast to Application, and that cast yields null rather than throwing when the context is
        // null.
        val foregroundActivity = contextReference.foregroundActivity
        if (foregroundActivity != null) {
            AdColony.configure(foregroundActivity, appOptions, appId)
        } else {
            AdColony.configure(
                contextReference.applicationContext as Application?,
                appOptions,
                appId
            )
        }

        Logger.debug("AdColonyAdapter: onStart Finished")
    }


    override fun getCredentialsInfo(): MutableList<String> {
        return Collections.singletonList(
            "App ID: " + configuration.getValue("app_id")
        )
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )
    }

    override fun supportsProgrammatic(instanceId: String, request: MediationRequest): Boolean {
        val adType: Constants.AdType = request.adType

        // Both conditions must hold: the ad type must be programmatic-capable and the placement
        // must mark this instance as programmatic.
        if (allProgrammaticAdTypeCapabilities.contains(adType) &&
            placementsHandler.isInstanceProgrammatic(canonicalName, instanceId)
        ) {

            if (adType == Constants.AdType.BANNER) {
                // MREC banners depend on isMRECSupported; every other banner size is accepted.
                return if (request.internalBannerOptions.bannerSize == BannerSize.MREC)
                    isMRECSupported
                else true
            }

            return true
        }
        return false
    }

    override fun getProgrammaticSessionInfo(
        networkModel: NetworkModel,
        request: MediationRequest
    ): ProgrammaticSessionInfo {
        // The signals collected here travel with the app id in the session info sent for
        // programmatic bidding.
        val signals = AdColony.collectSignals()
        return ProgrammaticSessionInfo(
            networkModel.name,
            appId,
            signals
        )
    }

    @NonNull
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )
    }

    @NonNull
    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        return FetchConstraintsWhileOnScreen.NONE
    }

    /**
     * When gdpr information is received, set the applicable flag.
     */
    override fun setGdprConsent(consent: Int) {
        // Nothing happens until the SDK has app options, which it only has after configure has run
        // in onStart.
        var appOptions = AdColony.getAppOptions()
        if (appOptions != null) {
            // The GDPR capability check runs once per process, because gdprFlagSet lives in the
            // companion object and stays non-null after the first call.
            if (gdprFlagSet == null) {
                gdprFlagSet = AtomicBoolean(false)
                var isGdprFlagCompatible: Boolean
                if (Utils.classExists("com.adcolony.sdk.AdColonyAppOptions")) {
                    var field: Field? = null
                    try {
                        // Reflection detects whether this SDK build exposes a GDPR field on
                        // AdColonyAppOptions; a missing field or class leaves field null and marks
                        // the flag as unsupported.
                        val clazz = Class.forName("com.adcolony.sdk.AdColonyAppOptions")
                        field = clazz.getField("GDPR")
                    } catch (e: NoSuchFieldException) {
                        e.printStackTrace()
                    } catch (e: ClassNotFoundException) {
                    }
                    isGdprFlagCompatible = field != null
                } else {
                    isGdprFlagCompatible = false
                }

                if (isGdprFlagCompatible) {
                    gdprFlagSet?.set(true)
                }
            }

            // Consent 1 or 0 marks GDPR as required and stores that digit as the consent string;
            // any other value leaves the options unchanged but they are still written back below.
            if (gdprFlagSet?.get()!!) {
                val consentValue: String
                when (consent) {
                    1 -> {
                        appOptions = appOptions.setPrivacyFrameworkRequired("GDPR", true)
                        consentValue = Integer.toString(1)
                        appOptions = appOptions.setPrivacyConsentString("GDPR", consentValue)
                    }
                    0 -> {
                        appOptions = appOptions.setPrivacyFrameworkRequired("GDPR", true)
                        consentValue = Integer.toString(0)
                        appOptions = appOptions.setPrivacyConsentString("GDPR", consentValue)
                    }
                    else -> {
                    }
                }
            }
            AdColony.setAppOptions(appOptions)
        }
    }

    override fun muteAdsOnStart(muted: Boolean) {}

    /**
     * Constructs, configures and executes an Ad Request.
     * @param fetchOptions fetch options of the network
     * @return a [SettableFuture] object wrapping the [DisplayableFetchResult]
     */
    @NonNull
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val adType = fetchOptions.adType
        val future = SettableFuture.create<DisplayableFetchResult>()
        Logger.debug("AdColonyAdapter: fetch called for $fetchOptions")

        val networkInstanceId = fetchOptions.networkInstanceId
        // A fetch with no zone id completes the future at once with a configuration error and
        // sends no request to the SDK.
        if (TextUtils.isEmpty(networkInstanceId)) {
            val fetchFailure = FetchFailure(
                RequestFailure.CONFIGURATION_ERROR,
                "No zone id found."
            )
            future.set(DisplayableFetchResult(fetchFailure))
            return future
        }

        val ad = fetchOptions.pmnAd
        // Requests are issued under the shared adapter lock, so fetches from different threads
        // reach the SDK one at a time.
        synchronized(lock) {
            if (fetchOptions.adType == Constants.AdType.BANNER) {
                // Banners go through AdColonyCachedBannerAd; a programmatic ad takes the programmatic
                // fetch path and otherwise a plain zone fetch is made.
                with(
                    AdColonyCachedBannerAd(networkInstanceId, screenUtils),
                    { if (ad != null) this.loadPmn(ad, future) else this.load(future) }
                )
            } else {
                val isRewarded = adType == Constants.AdType.REWARDED
                val interstitialAdAdapter = AdColonyAd(this, future, isRewarded, ad)

                val adColonyAdOptions = AdColonyAdOptions()
                if (ad != null) {
                    // For programmatic ads the bid markup is passed under the "adm" option;
                    // waterfall requests send empty options.
                    adColonyAdOptions.setOption("adm", ad.markup)
                }

                AdColony.requestInterstitial(
                    networkInstanceId,
                    interstitialAdAdapter,
                    adColonyAdOptions
                )
            }
        }

        return future
    }

    /**
     * The adapter is responsible for displaying the Ad once it's been cached.
     */
    class AdColonyAd(
        adapter: AdColonyNetworkAdapter,
        future: SettableFuture<DisplayableFetchResult>,
        rewarded: Boolean,
        pmnAd: PMNAd?
    ) : AdColonyInterstitialListener(), CachedAd, AdColonyRewardListener {
        //Check adapter availability
        override fun isAvailable(): Boolean {
            // Throws when no interstitial has been filled, because the null-safe call produces
            // null and the !! then fails.
            return !interstitial?.isExpired!!
        }

        /**
         * Held weakly so a pending callback does not keep the adapter alive; once it is collected,
         * show returns the current display without showing anything.
         */
        val adapter: WeakReference<AdColonyNetworkAdapter> =
            WeakReference(adapter)
        val future: SettableFuture<DisplayableFetchResult>
        val rewarded: Boolean
        val pmnAd: PMNAd?
        var interstitial: AdColonyInterstitial? = null
        var display: AdDisplay? = null

        /**
         * This method needs to call the show method on the cached ad placement.
         * @return AdDisplay or null
         */
        override fun show(): AdDisplay? {
            val adapter = adapter.get()
            adapter ?: return display

            val tag: String?
            if (rewarded) {
                // The reward listener is registered just before showing, so the reward callback
                // goes to the ad currently being shown.
                AdColony.setRewardListener(this)
                tag = "AdColonyAdapterInterstitialAd: showing rewarded for zone id "
            } else {
                tag = "AdColonyAdapterInterstitialAd: showing interstitial for zone id "
            }
            Logger.debug(tag + interstitial!!.zoneID)
            // A fresh AdDisplay is built for every show; the open, click, reward and close
            // callbacks all report to it.
            display = AdDisplay.newBuilder().build()
            if (interstitial != null) {
                interstitial!!.show()
            }
            return display
        }

        /**
         * Init For an Ad Provider
         * @param adapter the adapter
         * @param future a future completed depending on whether or not the ad has successfully fetched
         * @param rewarded a flag for whether or not the ad is rewarded (used primarily in [show])
         */
        init {
            this.future = future
            this.rewarded = rewarded
            this.pmnAd = pmnAd
        }

        /**
         * [AdColonyInterstitialListener.onRequestFilled]
         * @param adColonyInterstitial
         * A hook that
         *  • execute when an [AdColonyInterstitial] object has been successfully received from the server.
         *      This method is called on a background thread; if you plan on interacting with UI elements
         *      from this method, be sure to perform the appropriate thread jump.
         */
        override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial?) {
            this.interstitial = adColonyInterstitial

            // The future is completed with this object, which becomes the cached ad that mediation
            // later shows.
            future.set(DisplayableFetchResult(this))

            Logger.debug("Ad: " + interstitial?.zoneID + " AD finished (" + rewarded + ")")
        }

        /**
         * [AdColonyInterstitialListener.onRequestNotFilled]
         * @param adColonyZone  zone information
         * Called when a new [AdColonyInterstitial] request has failed to the server,
         *      providing the corresponding [AdColonyZone] object as an argument.
         *      This method is called on a background thread; if you plan on interacting with UI elements
         *      from this method, be sure to perform the appropriate thread jump.
         *
         */
        override fun onRequestNotFilled(adColonyZone: AdColonyZone?) {
            // A future that has already completed normally is left alone; only a future that is
            // still pending, or was cancelled, gets the failure result.
            if (future.isDone && !future.isCancelled) {
                return
            }

            val fetchFailure = FetchFailure(
                RequestFailure.UNKNOWN,
                "Unspecified Request Failure"
            )
            val fetchResult = DisplayableFetchResult(fetchFailure)
            future.set(fetchResult)

            Logger.debug("Ad: " + adColonyZone!!.zoneID + " AD fail")
        }

        /**
         * [AdColonyRewardListener.onReward]
         * @param adColonyReward reward event
         * This override grants SDKs the reward information provided by the AdColony server.
         */
        override fun onReward(adColonyReward: AdColonyReward) {
            val reward = UserReward(adColonyReward.rewardAmount, adColonyReward.rewardName)
            // Relies on show having created display; a reward that arrives after onClosed has
            // cleared it will throw.
            display!!.reportUserRewarded(reward)
        }

        /**
         * [AdColonyInterstitialListener.onClosed]
         * @param interstitialAd ad reference
         * Reports the close and drops the current display.
         */
        override fun onClosed(interstitialAd: AdColonyInterstitial?) {
            display!!.reportAdClosed()
            // Cleared on close, so any callback for this ad that arrives after the close will fail
            // at its !! on display.
            display = null
        }

        /**
         * [AdColonyInterstitialListener.onClicked]
         * @param interstitialAd ad reference
         * Called when an [AdColonyAd] has been clicked by the user.
         * This method comes with an active [AdDisplay] instance that we can interact with.
         */
        override fun onClicked(interstitialAd: AdColonyInterstitial?) {
            display!!.reportAdClicked()
        }

        /**
         * [AdColonyInterstitialListener.onOpened]
         * @param interstitialAd ad instance
         * Called when [AdColonyAd] has been opened for a user to interact with.
         * This method comes with an active [AdDisplay] instance that we can interact with.
         */
        override fun onOpened(interstitialAd: AdColonyInterstitial?) {
            display!!.reportImpression()
            Logger.debug("AdColonyAdapterInterstitialAd: interstitial shown")
        }
    }

    companion object {
        /**
         * Whether the AdColony SDK exposes the GDPR privacy framework; resolved once
         */
        var gdprFlagSet: AtomicBoolean? = null
    }
}
