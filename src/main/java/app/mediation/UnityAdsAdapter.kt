/*
 * Starts Unity Ads and fetches its ads for the mediation SDK. onInit reads the game id from the
 * config and throws NOT_CONFIGURED when it is missing; onStart then initializes Unity Ads with
 * that id. performNetworkFetch chooses a cached ad by ad type: interstitial and rewarded ads load
 * through UnityAds.load, whose listener later completes the returned future, and banners are
 * handed the future for their own load. UnityAdsShowListener passes show events to a full-screen
 * ad's display and hands the completion state to a callback before it reports the close.
 * UnityBannerDisplay wraps a banner view at its size converted to pixels.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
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
import com.fyber.fairbid.sdk.R
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import java.util.EnumSet

/** Unity Ads: started with the config's game id; its placements' interstitials, rewarded ads and banners. */
class UnityAdsAdapter : NetworkAdapter() {
    /**
     * Set by onInit and read by onStart and getCredentialsInfo; until onInit runs, the credentials
     * line reads "Game id: null".
     */
    private var gameId: String? = null

    override fun getNetwork() = Network.UNITYADS

    override fun getMarketingVersion(): String = UnityAds.getVersion()

    override fun getMinimumSupportedVersion() = "4.0.0"

    override fun getCredentialsInfo() = listOf("Game id: $gameId")

    /**
     * Checks the same game_id key that onInit reads.
     */
    override fun areCredentialsAvailable() = !isConfigEmpty("game_id")

    override fun getPermissions() = emptyList<String>()

    override fun getActivities() = emptyList<String>()

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    override fun getIconResource() = R.drawable.fb_ic_network_unity_ads

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_placement_id

    /**
     * Reports the adapter as on board only when the Unity Ads class named here exists at runtime.
     */
    override fun isOnBoard() = Utils.classExists("com.unity3d.ads.UnityAds")

    override fun getInterceptor(): AbstractInterceptor = UnityAdsInterceptor

    override fun onInit() {
        gameId = configuration.getValue("game_id")
        // A null id and an empty id both throw, so the adapter never goes on with a blank game id.
        if (gameId.isNullOrEmpty()) {
            throw AdapterException(AdapterErrorType.NOT_CONFIGURED, "Unity Ads game id not present.")
        }
    }

    /**
     * Unity Ads is initialized with the application context, not with whatever context the
     * reference holds.
     */
    override fun onStart() = UnityAds.initialize(contextReference.applicationContext, gameId)

    /**
     * Consent is not passed on to Unity Ads, and muting on start is not either.
     */
    override fun setGdprConsent(consent: Int) {
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // The network instance id serves as the Unity placement id, and each fetch gets its own
        // new AdDisplay and future.
        val placementId = fetchOptions.networkInstanceId
        val adDisplay = AdDisplay.newBuilder().build()
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()
        when (fetchOptions.adType) {
            AdType.INTERSTITIAL ->
                load(UnityAdsInterstitialCachedAd(UnityAdsInterceptor, adDisplay, contextReference, placementId), fetchResult)
            AdType.REWARDED ->
                load(UnityAdsRewardedCachedAd(UnityAdsInterceptor, adDisplay, contextReference, placementId), fetchResult)
            // Banners also get the screen utils and the UI-thread executor, and they complete
            // fetchResult themselves.
            AdType.BANNER -> UnityAdsBannerCachedAd(placementId, screenUtils, contextReference, uiThreadExecutorService, adDisplay)
                .load(fetchResult)
            else -> return unsupportedAdType(fetchOptions.adType)
        }
        // The future is usually still pending here; the load listener or the banner's own load
        // completes it later.
        return fetchResult
    }

    /** Loads the placement's full-screen ad; once loaded, the cached ad is available. */
    private fun load(cachedAd: UnityAdsDisplayAdapter, fetchResult: SettableFuture<DisplayableFetchResult>) =
        UnityAds.load(cachedAd.instanceId, object : UnityAds.LoadListener {
            override fun onLoaded(placementId: String) {
                // The flag is set before the future completes, so whoever receives the result
                // already sees the ad as available.
                cachedAd.available.set(true)
                fetchResult.set(DisplayableFetchResult(cachedAd))
            }

            override fun onLoadFailed(placementId: String, message: String) {
                // Every Unity load failure becomes a NO_FILL, and Unity's message is passed
                // through.
                fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, message)))
            }
        })
}

/** Tells a Unity full-screen ad's display what happens when it shows, and the ad's callback how the show completed. */
internal class UnityAdsShowListener(
    private val adapter: UnityAdsDisplayAdapter,
    private val callback: (UnityAds.UnityAdsShowCompletionState) -> Unit,
) : UnityAds.ShowListener {
    override fun onShown(placementId: String) = adapter.adDisplay.reportImpression()

    override fun onClicked(placementId: String) = adapter.adDisplay.reportAdClicked()

    override fun onCompleted(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
        // The callback gets the completion state, for example whether the ad was watched to the
        // end, before the display hears of the close.
        callback(state)
        adapter.adDisplay.reportAdClosed()
    }
}

/** A Unity banner's view, shown at its size in pixels. */
class UnityBannerDisplay(banner: BannerView, screenUtils: ScreenUtils) :
    ViewBannerWrapper(banner, screenUtils.dpToPx(banner.size.width), screenUtils.dpToPx(banner.size.height), banner::destroy)
