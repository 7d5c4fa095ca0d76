package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import org.json.JSONObject

/** An exchange ad: loaded from an auction answer's body and headers, which completes the fetch's future. */
abstract class CachedAdBase : CachedAd {
    /**
     * Implementations complete fetchResult from the auction's body and headers; callers wait on it
     * for the load's outcome.
     */
    abstract fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    )
}
