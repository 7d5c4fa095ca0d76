/*
 * Connects the DT Exchange marketplace to the mediation layer. Construction initializes the
 * marketplace bridge with the application context, app id, SDK version and logging flag. That
 * bridge is then shared by muting, the public bridge getter and every cached ad built here. onInit
 * only flags a child audience, and no credentials or consent are handled. performNetworkFetch
 * takes the auction response already in the fetch options, picks a cached ad class by ad type, and
 * passes it the future, response body and headers to load.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import java.util.EnumSet

internal class MarketplaceAdapter @JvmOverloads constructor(
    contextRef: ContextReference,
    appId: String,
    fairBidSdkVersion: String = "3.41.0",
    loggingEnabled: Boolean = Logger.isEnabled()
) : NetworkAdapter() {

    private val marketplaceBridge: MarketplaceBridge = MarketplaceBridge.initialize(
        contextRef.applicationContext,
        appId,
        fairBidSdkVersion,
        loggingEnabled
    )

    /** The exchange SDK's bridge, which gives the auction its parameters. */
    val bridge: MarketplaceBridge
        get() = marketplaceBridge

    override fun getMinimumSupportedVersion(): String =
        "8.1.0"

    override fun getNetwork(): Network =
        Network.FYBERMARKETPLACE

    override fun getMarketingVersion(): String =
        MarketplaceBridge.getVersion()

    /**
     * Always reports credentials as present with nothing to list, so no configuration value is
     * checked before fetching.
     */
    override fun areCredentialsAvailable() = true

    override fun getCredentialsInfo(): List<String> = listOf()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun isMRECSupported(): Boolean = true

    override fun muteAdsOnStart(isMute: Boolean) {
        marketplaceBridge.setMuted(isMute)
    }

    override fun getActivities() = listOf(
        "com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
        "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore",
        "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"
    )

    override fun getPermissions(): List<String> = listOf(
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.INTERNET"
    )

    override fun onStart() {
    }

    override fun shouldStartOnInit(): Boolean = true

    override fun setGdprConsent(gdprConsent: Int) {
    }

    override fun onInit() {
        Logger.debug("MarketplaceAdapter - Initializing DT Exchange...")

        // The child flag is only ever raised here; when UserInfo.isChild() is false nothing is
        // called, so no earlier setting is cleared.
        if (UserInfo.isChild()) {
            Logger.debug("MarketplaceAdapter - The user is age restricted - calling MarketplaceBridge.currentAudienceIsAChild()…")
            Logger.debug("MarketplaceAdapter - setting COPPA flag with the value of true")
            MarketplaceBridge.currentAudienceIsAChild()
        }
    }


    override fun getIconResource() = R.drawable.`fb_dt_turbine`

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_placement_id

    override fun isOnBoard(): Boolean = true

    /**
     * Every path returns the same future. The failure paths set it before returning, while the
     * successful path leaves it to the cached ad's load.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()

        val marketplaceData = fetchOptions.marketplaceAuctionResponse
        // Converted to text because the cached ad constructors take the id as a string, e.g.
        // placement id 1234 becomes "1234"; it is null when the options carry no placement.
        val placementId = fetchOptions.placement?.id?.toString()

        if (marketplaceData != null && placementId != null) {

            val json = marketplaceData.auctionResponseBody
            val headers = marketplaceData.headers

            // Used as an expression with no else branch, so the listed cases are every AdType
            // value. Only UNKNOWN yields null, and it first completes the future with a failure,
            // so the safe call below skips load.
            val cachedAd: CachedAdBase? = when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> {
                    MarketplaceInterstitialAd(
                        contextReference,
                        placementId,
                        marketplaceBridge,
                        AdDisplay.newBuilder().build()
                    )
                }
                Constants.AdType.REWARDED -> {
                    MarketplaceCachedRewardedAd(
                        contextReference,
                        placementId,
                        marketplaceBridge,
                        AdDisplay.newBuilder().build()
                    )
                }
                // Banners are the only ad type here that also receive the UI thread executor.
                Constants.AdType.BANNER -> {
                    MarketplaceBannerAd(
                        contextReference,
                        uiThreadExecutorService,
                        placementId,
                        marketplaceBridge,
                        AdDisplay.newBuilder().build()
                    )
                }
                Constants.AdType.UNKNOWN -> {
                    val exceptionMessage =
                        "fetch for marketplace adapter called for an UNKNOWN ad format. This should never happen™ and it's probably a 🐞"
                    Logger.error("MarketplaceAdapter - $exceptionMessage")
                    result.set(
                        DisplayableFetchResult(
                            FetchFailure(RequestFailure.INTERNAL, exceptionMessage)
                        )
                    )
                    null
                }
            }
            // The cached ad gets the future together with the raw auction body and headers, so it
            // works from the response as received rather than anything parsed here.
            cachedAd?.load(result, json, headers)

        } else {
            // When both are missing, the placement message wins because placementId is checked
            // first.
            val failReason =
                if (placementId == null) "Missing placement in the fetch options" else "Missing auction response"
            result.set(
                DisplayableFetchResult(
                    FetchFailure(RequestFailure.INTERNAL, failReason)
                )
            )
        }
        return result
    }
}
