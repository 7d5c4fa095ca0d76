package app.mediation

/** What an auction answered for a placement: its bid, if any, and when it was asked and answered. */
open class FetchResultWrapper(val requestStartedAt: Long, val requestFinishedAt: Long, open val auctionData: BidInfo?)

/** An auction's bid, with the answer's headers. */
abstract class BidInfo {
    abstract fun getResponseHeaders(): Map<String, Any?>

    /** No bid: the placement's fill, at [fillTime], is still cooling down. */
    class CooldownOutcome(val fillTime: Long) : BidInfo() {
        override fun getResponseHeaders(): Map<String, Any?> = emptyMap()
    }
}

/** The exchange's fallback fill of a placement. */
interface FillResult

/** A placement request's result as it is shown. */
class FetchResultInfo(val result: ImpressionStoreResult)

/** Why a placement request fell back, as the events name it. */
enum class FallbackReason(val value: String)
