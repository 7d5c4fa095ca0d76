/*
 * Wires the InMobi SDK into mediation as an adapter that serves only bid results. onInit reads
 * account_id from the configuration and throws NOT_CONFIGURED when it is missing, and onStart then
 * starts the SDK with that id, so the two must run in that order. Each fetch needs the bid's ad,
 * turns the instance id into a numeric placement id and hands both to a new cached ad of the
 * requested type, along with a fresh AdDisplay. The listeners below complete that fetch's future
 * with the ad or a NO_FILL failure, and pass shows, clicks and closes to the ad's AdDisplay.
 */
package app.mediation

import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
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
import com.inmobi.ads.InMobiAds
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import java.util.EnumSet

/**
 * InMobi: started with the config's account id; its placements' interstitials, rewarded ads and banners load only
 * from a bid's markup, so it bids, with no token of its own.
 */
class InMobiAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {
    /**
     * Null until onInit runs; getCredentialsInfo prints whatever it holds at the time, so before
     * then it reads "Account id: null".
     */
    private var accountId: String? = null
    /**
     * One map, kept for the adapter's life and handed to every interstitial, rewarded ad and
     * banner it builds.
     */
    private val cpraExtra = LinkedHashMap<String, String>()

    override fun getNetwork() = Network.INMOBI

    override fun getMarketingVersion(): String = InMobiAds.getVersion()

    override fun getMinimumSupportedVersion() = "10.0.0"

    override fun getCredentialsInfo() = listOf("Account id: $accountId")

    /**
     * Checks the account_id key, which onInit requires.
     */
    override fun areCredentialsAvailable() = !isConfigEmpty("account_id")

    override fun getPermissions() = emptyList<String>()

    override fun getActivities() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    /**
     * Every ad type it serves may be bid on, which matches performNetworkFetch refusing any
     * request without a bid.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> = allAdTypeCapabilities

    /** The instance bids under its network's name and the config's account id, with no token. */
    override fun getProgrammaticSessionInfo(networkModel: NetworkModel, mediationRequest: MediationRequest) =
        ProgrammaticSessionInfo(networkModel.name, accountId, null)

    override fun getIconResource() = R.drawable.fb_ic_network_inmobi

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_placement_id

    override fun isOnBoard() = Utils.classExists("com.inmobi.ads.InMobiAds")

    override fun onInit() {
        accountId = configuration.getValue("account_id")
        // A missing key (null) and an empty string are both refused, with NOT_CONFIGURED as the
        // reason.
        if (accountId.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "InMobi account id not present.")
        }
    }

    /**
     * Uses the id that onInit stored; if called before onInit, it would pass null.
     */
    override fun onStart() = InMobiAds.init(contextReference.applicationContext, accountId)

    override fun setGdprConsent(consent: Int) {
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Without a bid the fetch fails at once with NO_FILL, before the placement id is checked,
        // so a waterfall request for InMobi never loads anything.
        val pmnAd = fetchOptions.pmnAd ?: return failedFetch(RequestFailure.NO_FILL, "InMobi ads load only from a bid")
        // toLongOrNull turns "1234" into 1234 but gives null for letters, an empty id or a number
        // past Long's range, and each of these ends as CONFIGURATION_ERROR.
        val placementId = fetchOptions.networkInstanceId.toLongOrNull()
            ?: return failedFetch(RequestFailure.CONFIGURATION_ERROR, "InMobi placement ids are numbers")
        // A new AdDisplay per fetch, so the events of one ad never mix with another's.
        val adDisplay = AdDisplay.newBuilder().build()
        // Interstitial and rewarded loads fill a future made here, which is returned at once while
        // loading goes on; the banner's loadPmn returns its own future, and any other type gets
        // the unsupported-type result.
        return when (fetchOptions.adType) {
            AdType.INTERSTITIAL -> SettableFuture.create<DisplayableFetchResult>().also {
                CachedInMobiInterstitial(placementId, contextReference, cpraExtra, uiThreadExecutorService, adDisplay)
                    .loadPmn(pmnAd, it)
            }
            AdType.REWARDED -> SettableFuture.create<DisplayableFetchResult>().also {
                InMobiCachedRewardedAd(placementId, contextReference, cpraExtra, uiThreadExecutorService, adDisplay)
                    .loadPmn(pmnAd, it)
            }
            AdType.BANNER ->
                InMobiCachedBannerAd(placementId, contextReference, screenUtils, cpraExtra, adDisplay).loadPmn(pmnAd)
            else -> unsupportedAdType(fetchOptions.adType)
        }
    }
}

/** The extras each InMobi request carries. */
object InMobiExtras {
    val extras = mapOf("mediation_sdk_version" to "3.41.0")
    val baseExtras get() = extras
}

/** The fetch failure of an InMobi ad that did not load. */
internal fun inMobiLoadFailure(message: String) = DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message))

/** Tells an InMobi interstitial's fetch whether it loaded, and its display what happens when it shows. */
class CachedInMobiInterstitialListener(
    private val interstitial: CachedInMobiInterstitial,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : InterstitialAdEventListener() {
    override fun onAdLoaded(ad: InMobiInterstitial) {
        // A successful load completes the fetch with the interstitial itself as the ad to show.
        fetchResult.set(DisplayableFetchResult(interstitial))
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, message: String) {
        // Every load failure counts as NO_FILL and keeps InMobi's message text.
        fetchResult.set(inMobiLoadFailure(message))
    }

    override fun onAdDisplayed(ad: InMobiInterstitial) = interstitial.adDisplay.reportImpression()

    override fun onAdClicked(ad: InMobiInterstitial) = interstitial.adDisplay.reportAdClicked()

    override fun onAdDismissed(ad: InMobiInterstitial) = interstitial.adDisplay.reportAdClosed()
}

/** Tells an InMobi banner's fetch whether it loaded, and its display its impression. */
class InMobiBannerListener(
    private val bannerAd: InMobiCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
) : BannerAdEventListener() {
    override fun onAdLoaded(banner: InMobiBanner) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onAdLoadFailed(banner: InMobiBanner, message: String) {
        fetchResult.set(inMobiLoadFailure(message))
    }

    override fun onAdImpression(banner: InMobiBanner) {
        // Only the displayed future is set on impression; this listener passes on no clicks or
        // closes.
        bannerAd.adDisplay.adDisplayedListener.set(true)
    }
}

/** An InMobi banner, shown in the frame that holds it at its size. */
class InMobiBannerDisplay(banner: InMobiBanner, frame: FrameLayout) : ViewBannerWrapper(frame, destroy = banner::destroy)
