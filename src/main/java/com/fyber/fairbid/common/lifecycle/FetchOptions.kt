package com.fyber.fairbid.common.lifecycle

import app.mediation.MarketplaceAuctionResponse
import app.mediation.ScreenUtils
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.placements.Placement

/**
 * What a network is asked to fetch: its instance, for which placement and request; for an auction's winner, the
 * programmatic bid or the exchange's answer it loads.
 */
class FetchOptions(builder: Builder) {
    /** The options [builder] holds; the second argument takes no part. */
    constructor(builder: Builder, @Suppress("UNUSED_PARAMETER") unused: Any?) : this(builder)

    /**
     * Each value is copied from the builder here, once; changing the builder afterwards does not
     * change these options.
     */
    val networkName: String = builder.networkName
    val adType: Constants.AdType = builder.adType
    val screenUtils: ScreenUtils = builder.screenUtils
    val networkInstanceId: String = builder.instanceId
    val placement: Placement? = builder.placement
    val internalBannerOptions: InternalBannerOptions? = builder.bannerOptions
    val requestId: Int = builder.requestId
    val isHybridSetup: Boolean = builder.isHybridSetup
    val isAuction: Boolean = builder.isAuction
    /** The programmatic ad to load from its markup; null for a waterfall fetch. */
    val pmnAd: PMNAd? = builder.pmnAd

    /**
     * Read from screenUtils on each call, unlike the other values, which are fixed when the
     * options are built.
     */
    val isTablet: Boolean
        get() = screenUtils.isTablet
    val marketplaceAuctionResponse: MarketplaceAuctionResponse? = builder.marketplaceResponse

    /** Whether the fetch loads a programmatic ad from its markup. */
    val isPmnLoad: Boolean
        get() = pmnAd != null

    /**
     * Leaves out the programmatic ad, the exchange's answer and the banner options.
     */
    override fun toString(): String =
        "FetchOptions{networkName='$networkName', adType=$adType, networkInstanceId='$networkInstanceId', " +
            "placement=${placement?.name}, requestId=$requestId, isHybridSetup=$isHybridSetup}"

    /**
     * Unset, a fetch has no placement, an empty instance id, request id 0, is neither hybrid nor
     * an auction, and has no programmatic ad, so it is a waterfall fetch.
     */
    class Builder(val networkName: String, val adType: Constants.AdType, val screenUtils: ScreenUtils) {
        var placement: Placement? = null
        var instanceId: String = ""
        var bannerOptions: InternalBannerOptions? = null
        var requestId: Int = 0
        var isHybridSetup: Boolean = false
        var isAuction: Boolean = false
        var pmnAd: PMNAd? = null
        var marketplaceResponse: MarketplaceAuctionResponse? = null

        fun build(): FetchOptions = FetchOptions(this)
    }

    companion object {
        @JvmStatic
        fun builder(networkName: String, adType: Constants.AdType, screenUtils: ScreenUtils): Builder =
            Builder(networkName, adType, screenUtils)
    }
}
