/*
 * Holds the outcome of one placement request: placement, ad unit, request, start and fill times,
 * and optional waterfall, fill and network results. Helpers pick the bid result and compute when
 * the fill cooldown ends.
 */
package app.mediation

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

class PlacementRequestResult(
        val placement: Placement,
        val adUnit: AdUnitInfo,
        val mediationRequest: MediationRequest,
        val startTime: Long,
        val fillTime: Long,
        val auditResult: WaterfallAuditResult? = null,
        val waterfall: FetchResultWrapper? = null,
        val fillResult: FillResult? = null,
        val networkResult: NetworkResult? = null,
        val requestType: RequestType? = null,
        val fallbackType: RequestType? = null,
) {
    /**
     * Returns the result of the waterfall if available, otherwise a
     * [BidInfo.CooldownOutcome] built from the fill time.
     */
    fun resolveResult(): BidInfo = waterfall?.auctionData ?: BidInfo.CooldownOutcome(fillTime)

    val cooldownExpiration: Lazy<Long> = lazy {
        // Uses fill_cooldown_time in seconds, default 120, converted to milliseconds and added to
        // fillTime, computed once on first access; fillTime 5000 with the default gives 120 × 1000
        // + 5000 = 125000.
        adUnit.settings.get("fill_cooldown_time", 120).toLong() * 1000 + fillTime
    }

    /**
     * @return true when the [networkResult] exists and its fetch succeeded
     */
    fun hasSuccessfulFetch(): Boolean = networkResult != null && networkResult.fetchResult.isSuccess

    typealias Source = RequestType

    /**
     * WATERFALL and AUCTION keep the defaults, empty bidPath and isFallback false; only the three
     * fallback types set isFallback, and two of them share the bidPath "waterfall".
     */
    enum class RequestType(
            val bidPath: String = "",
            val isFallback: Boolean = false) {
        WATERFALL,
        AUCTION,
        WATERFALL_FALLBACK("waterfall", true),
        DTX_FALLBACK("exchange", true),
        WATERFALL_DTX_FALLBACK("waterfall", true)
    }

}
