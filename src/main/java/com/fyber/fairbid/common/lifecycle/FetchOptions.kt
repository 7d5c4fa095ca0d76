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

    val networkName: String = builder.networkName
    val adType: Constants.AdType = builder.adType
    val screenUtils: ScreenUtils = builder.screenUtils
    val networkInstanceId: String = builder.e
    val placement: Placement? = builder.d
    val internalBannerOptions: InternalBannerOptions? = builder.i
    val requestId: Int = builder.j
    val isHybridSetup: Boolean = builder.k
    val isAuction: Boolean = builder.isAuction
    /** The programmatic ad to load from its markup; null for a waterfall fetch. */
    val pmnAd: PMNAd? = builder.pmnAd

    val isTablet: Boolean
        get() = screenUtils.isTablet
    val marketplaceAuctionResponse: MarketplaceAuctionResponse? = builder.marketplaceResponse

    /** Whether the fetch loads a programmatic ad from its markup. */
    val isPmnLoad: Boolean
        get() = pmnAd != null

    override fun toString(): String =
        "FetchOptions{networkName='$networkName', adType=$adType, networkInstanceId='$networkInstanceId', " +
            "placement=${placement?.name}, requestId=$requestId, isHybridSetup=$isHybridSetup}"

    /** The fields d, e, i, j and k are the placement, instance id, banner options, request id and hybrid flag. */
    class Builder(val networkName: String, val adType: Constants.AdType, val screenUtils: ScreenUtils) {
        @JvmField var d: Placement? = null
        @JvmField var e: String = ""
        @JvmField var i: InternalBannerOptions? = null
        @JvmField var j: Int = 0
        @JvmField var k: Boolean = false
        var isAuction: Boolean = false
        var pmnAd: PMNAd? = null
        var marketplaceResponse: MarketplaceAuctionResponse? = null

        var placement: Placement?
            get() = d
            set(value) { d = value }

        var instanceId: String
            get() = e
            set(value) { e = value }

        var bannerOptions: InternalBannerOptions?
            get() = i
            set(value) { i = value }

        fun build(): FetchOptions = FetchOptions(this)
    }

    typealias a_2 = Builder

    companion object {
        @JvmStatic
        fun builder(networkName: String, adType: Constants.AdType, screenUtils: ScreenUtils): Builder =
            Builder(networkName, adType, screenUtils)
    }
}
