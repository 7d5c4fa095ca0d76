package app.mediation

import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import org.json.JSONObject

/** What an auction answered for a placement: its bid, if any, and when it was asked and answered. */
open class FetchResultWrapper(val requestStartedAt: Long, val requestFinishedAt: Long, open val auctionData: BidInfo?)

/** The auction let the waterfall's winner stand (TMN); its tracking ids come with it. */
class TmnFetchResult(val trackingIds: MediationIds, start: Long, fillTime: Long, bidInfo: BidInfo) :
    FetchResultWrapper(start, fillTime, bidInfo)

/** The auction answered 204: nobody bid. */
class NoFillAuctionResult(start: Long, end: Long) : FetchResultWrapper(start, end, null)

/** No auction was run: the ad unit has no auction URL. */
class NoAuctionResponse(start: Long, end: Long) : FetchResultWrapper(start, end, null)

/** An exchange answer as it came: its body, its headers and the price it bid. */
class MarketplaceAuctionResponse(val auctionResponseBody: JSONObject, val headers: Map<String, String>, val price: Double)

/** The auction's tracking URLs of a bid: its impression, click and completion. */
class MediationIds(val impression: String, val click: String, val completion: String) {
    companion object {
        /**
         * These are empty URLs, never null. They are what every bid kind without its own tracking
         * ids returns.
         */
        @JvmField
        val NO_TRACKING = MediationIds("", "", "")
    }
}

/** An auction's bid, with the answer's headers. */
abstract class BidInfo(val bidType: BidType) {
    /** Who won the auction: a programmatic network (PMN), the exchange (DTX), the waterfall (TMN), or an unknown kind. */
    enum class BidType { PMN, DTX, TMN, UNKNOWN }

    /** Whether a bid can be used, and why not. */
    class Validation(val isValid: Boolean, val message: String)

    abstract fun getResponseHeaders(): Map<String, Any?>

    /**
     * A bid is valid unless a subclass says otherwise. Tmn keeps this default.
     */
    open val validation: Validation
        get() = Validation(true, "")

    open fun getTrackingIds(): MediationIds = MediationIds.NO_TRACKING

    /**
     * This is 0.0 for kinds that carry no price, such as CooldownOutcome.
     */
    open fun getPrice(): Double = 0.0

    /**
     * This gives the same value as getPrice, so overriding getPrice changes both.
     */
    fun price(): Double = getPrice()

    /**
     * Only Dtx and Pmn give an auction object. Tmn and CooldownOutcome give null.
     */
    open fun getAuctionJson(): JSONObject? = null

    /**
     * This is empty for kinds that load no markup. Dtx counts empty markup as invalid.
     */
    open fun getAdMarkup(): String = ""

    /** The auction's session id, as the answer's X-IA-Session header names it. */
    fun requestId(): String? = getResponseHeaders()["X-IA-Session"] as String?

    /** The waterfall's winner stands. */
    class Tmn(
        private val mediationIds: MediationIds,
        private val pricingValue: Double,
        bidType: BidType,
        private val headers: Map<String, String>,
        val ttlMs: Long?,
        val timestamp: Long,
    ) : BidInfo(bidType) {
        override fun getResponseHeaders(): Map<String, Any?> = headers
        override fun getTrackingIds() = mediationIds
        override fun getPrice() = pricingValue
    }

    /** The exchange's own bid, with the markup its network loads. */
    class Dtx(
        private val mediationIds: MediationIds,
        val adDomain: String?,
        val creativeId: String?,
        val campaignId: String?,
        val demandSource: String?,
        private val price: Double,
        private val hasAd: Boolean,
        private val auctionJson: JSONObject?,
        bidType: BidType,
        private val adMarkup: String,
        private val headers: Map<String, String>,
        val ttlMs: Long?,
        val expirationTimestamp: Long,
    ) : BidInfo(bidType) {
        override fun getResponseHeaders(): Map<String, Any?> = headers
        override fun getTrackingIds() = mediationIds
        override fun getPrice() = price
        override fun getAuctionJson() = auctionJson
        override fun getAdMarkup() = adMarkup
        /**
         * A Dtx bid is valid only when the answer says it has an ad and the markup isn't empty.
         * The ad flag alone isn't enough.
         */
        override val validation: Validation
            get() = if (hasAd && adMarkup.isNotEmpty()) Validation(true, "") else Validation(false, "The exchange answer has no ad markup")
    }

    /** A programmatic network's bid: the markup it loads; the auction object names the network (pmn_id). */
    class Pmn(
        private val mediationIds: MediationIds,
        val pmnJson: JSONObject,
        private val pricingValue: Double,
        private val hasAd: Boolean,
        private val auctionJson: JSONObject?,
        bidType: BidType,
        private val adMarkup: String,
        private val headers: Map<String, String>,
        val ttlMs: Long?,
        val timestamp: Long,
    ) : BidInfo(bidType) {
        override fun getResponseHeaders(): Map<String, Any?> = headers
        override fun getTrackingIds() = mediationIds
        override fun getPrice() = pricingValue
        override fun getAuctionJson() = auctionJson
        override fun getAdMarkup() = adMarkup
        /**
         * A Pmn bid is valid only with an ad and an auction object whose pmn_id is non-empty. A
         * null auction object, or a missing pmn_id (optString gives ""), makes it invalid.
         */
        override val validation: Validation
            get() = if (hasAd && auctionJson?.optString("pmn_id").isNullOrEmpty().not()) Validation(true, "")
            else Validation(false, "The programmatic answer has no ad or names no network")
    }

    /** No bid: the placement's fill, at [fillTime], is still cooling down; an auction answer of an unknown kind gives it too. */
    class CooldownOutcome(val fillTime: Long) : BidInfo(BidType.UNKNOWN) {
        /**
         * There are no headers, so requestId() is always null for it. Its validation is never
         * valid.
         */
        override fun getResponseHeaders(): Map<String, Any?> = emptyMap()
        override val validation: Validation
            get() = Validation(false, "The auction answered an unknown ad type")
    }
}

/** The exchange's fallback fill of a placement. */
interface FillResult {
    /** Where the exchange's fallback fill stands. */
    enum class State { NOT_LOADED, REQUESTING }

    /** Told when the fallback fill is ready. */
    interface Listener

    fun loadResult(loaderMediationRequest: MediationRequest?, actionBeforeLoad: ExchangeResultHandler?): NetworkResult?

    fun getState(): State

    fun getPrice(): Double?

    fun getAd(): MarketplaceAuctionResult?

    fun addListener(listener: Listener?)

    fun isReady(): Boolean

    fun cancel()
}

/**
 * A placement request's result as it is shown: when the show began, the host's show options, and when the ad was
 * fetched, which its display moves to the impression's time.
 */
class FetchResultInfo(
    val result: PlacementRequestResult,
    val showStartTime: Long = System.currentTimeMillis(),
    val showOptions: ShowOptions? = null,
    @Volatile var fetchedAt: Long = result.fillTime,
) {
    /**
     * Both values come from the result's placement, not from the show options.
     */
    fun adType(): Constants.AdType = result.placement.adType

    fun placementId(): Int = result.placement.id
}

/** Why a placement request fell back, as the events name it. */
enum class FallbackReason(val value: String) {
    /**
     * These strings are the values the events carry, so renaming one changes the reported data.
     */
    NO_FILL("no_fill"),
    NO_TMN_FILL("no_tmn_fill"),
    MARKETPLACE_DISABLED("marketplace_disabled"),
    TMN_FAILURE("tmn_failure"),
    EXCHANGE_FAILURE("exchange_failure"),
    TIMEOUT("timeout"),
    ERROR("error"),
    EXCHANGE_FALLBACK("exchange_fallback"),
}
