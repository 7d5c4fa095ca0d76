/*
 * Wires the Mintegral SDK into mediation for interstitials, loaded by unit id or from a bid's
 * markup, and for rewarded videos loaded by unit id. onInit reads app_id and app_key and throws
 * NOT_CONFIGURED when either is missing; onStart then starts the SDK with both. muteAdsOnStart
 * only records a flag that each later fetch passes to the ad it builds. A fetch creates one future
 * and a fresh AdDisplay; the ad's listener completes the future and passes shows, clicks and
 * closes to that AdDisplay.
 */
package app.mediation

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.ads.PMNAd
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.newinterstitial.out.MBInterstitialListener
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeAds
import java.util.EnumSet

/**
 * Mintegral: started with the config's app id and key; its units' interstitials (also from a bid's markup, with no
 * token of its own) and rewarded videos, muted when the app starts the SDK muted.
 */
class MintegralAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {
    /**
     * appId and appKey stay null until onInit reads them.
     */
    private var appId: String? = null
    private var appKey: String? = null
    /**
     * Read at fetch time, so a change reaches only ads fetched afterwards.
     */
    private var muted = false

    override fun getNetwork() = Network.MINTEGRAL

    override fun getMarketingVersion(): String = MBridgeAds.getVersion()

    override fun getMinimumSupportedVersion() = "16.0.0"

    override fun getCredentialsInfo() = listOf("App id: $appId", "App key: $appKey")

    override fun areCredentialsAvailable() = !isConfigEmpty("app_id") && !isConfigEmpty("app_key")

    override fun getPermissions() = emptyList<String>()

    override fun getActivities() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED)

    /**
     * Only interstitials can be bid on; a rewarded fetch ignores any bid's ad.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL)

    /** The instance bids under its network's name and the config's app id, with no token. */
    override fun getProgrammaticSessionInfo(networkModel: NetworkModel, mediationRequest: MediationRequest) =
        ProgrammaticSessionInfo(networkModel.name, appId, null)

    override fun getIconResource() = R.drawable.fb_ic_network_mintegral

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_ad_unit_id

    override fun isOnBoard() = Utils.classExists("com.mbridge.msdk.out.MBridgeAds")

    override fun getInterceptor(): AbstractInterceptor = MintegralInterceptor

    override fun onInit() {
        appId = configuration.getValue("app_id")
        appKey = configuration.getValue("app_key")
        // Either value being null or empty stops the adapter with NOT_CONFIGURED.
        if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "Mintegral app id or app key not present.")
        }
    }

    /**
     * Depends on onInit having stored both values.
     */
    override fun onStart() = MBridgeAds.init(contextReference.applicationContext, appId, appKey)

    override fun setGdprConsent(consent: Int) {
    }

    override fun muteAdsOnStart(mute: Boolean) {
        muted = mute
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Used as given, with no parsing or check.
        val unitId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        // Returned at once while the load goes on; the ad's listener completes it later.
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        when (fetchOptions.adType) {
            // The bid's ad, which is null for a waterfall request, decides which handler the
            // interstitial loads with.
            AdType.INTERSTITIAL -> MintegralInterstitialAd(contextReference.applicationContext, unitId, muted, adDisplay)
                .load(fetchOptions.pmnAd, fetchResult)
            // The rewarded ad is loaded without the bid's ad.
            AdType.REWARDED -> MintegralRewardedAd(contextReference, unitId, muted, adDisplay).load(fetchResult)
            else -> return unsupportedAdType(fetchOptions.adType)
        }
        return fetchResult
    }
}

/** The fetch failure of a Mintegral ad that did not load. */
internal fun mintegralLoadFailure(message: String) = DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message))

/** A Mintegral interstitial of a unit, loaded by the unit or from a bid's markup; its listener reports to [adDisplay]. */
class MintegralInterstitialAd(val context: Context, val unitId: String, val muted: Boolean, val adDisplay: AdDisplay) :
    CachedAd {
    // After load exactly one of these two is non-null: handler when no bid came, bidHandler for a
    // bid's markup.
    private var handler: MBNewInterstitialHandler? = null
    private var bidHandler: MBBidInterstitialVideoHandler? = null

    fun load(pmnAd: PMNAd?, fetchResult: SettableFuture<DisplayableFetchResult>) {
        // One listener serves whichever handler is built, so both paths report the same way.
        val listener = MintegralInterstitialListener(this, fetchResult)
        if (pmnAd == null) {
            // The handler is obtained by invoking the factory built from this ad, then given the
            // listener before load so no result is missed.
            handler = MintegralInterstitialFactory(this)().apply {
                setListener(listener)
                load()
            }
        } else {
            bidHandler = InterstitialVideoHandlerProvider(this)().apply {
                setListener(listener)
                load(pmnAd.markup)
            }
        }
    }

    // The plain handler's readiness when it exists, else the bid handler's, else false; for
    // example, with only bidHandler loaded and ready, the result is true.
    override fun isAvailable() = handler?.isReady ?: bidHandler?.isReady ?: false

    override fun show(): AdDisplay {
        // One of the two was loaded.
        handler?.show()
        // Only the handler that was built is non-null, so at most one show call reaches the SDK.
        bidHandler?.show()
        // The same adDisplay is returned in every case.
        return adDisplay
    }
}

/** Tells a Mintegral interstitial's fetch whether it loaded, and its display what happens when it shows. */
class MintegralInterstitialListener(
    private val interstitialAd: MintegralInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : MBInterstitialListener {
    override fun onLoaded() {
        // The fetch completes with the interstitial itself, whichever handler loaded it.
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onLoadFailed(message: String) {
        // Any failure becomes NO_FILL with Mintegral's message.
        fetchResult.set(mintegralLoadFailure(message))
    }

    /**
     * Being shown is reported as the impression.
     */
    override fun onShown() = interstitialAd.adDisplay.reportImpression()

    override fun onClicked() = interstitialAd.adDisplay.reportAdClicked()

    override fun onClosed() = interstitialAd.adDisplay.reportAdClosed()
}

/** A Mintegral rewarded video of a unit; its listener completes the fetch and reports the show to [adDisplay]. */
class MintegralRewardedAd(
    val contextReference: ContextReference,
    val placementId: String,
    val muteVideo: Boolean,
    val adDisplay: AdDisplay,
) : CachedAd {
    /**
     * Null until load; until then isAvailable is false and show does nothing.
     */
    private var handler: MBRewardVideoHandler? = null

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        // Built by invoking the provider made from this ad; the listener is set before loading
        // starts.
        handler = RewardVideoHandlerProvider(this)().apply {
            setListener(MintegralRewardedListener(this@MintegralRewardedAd, fetchResult))
            load()
        }
    }

    override fun isAvailable() = handler?.isReady ?: false

    override fun show(): AdDisplay {
        handler?.show()
        return adDisplay
    }
}
