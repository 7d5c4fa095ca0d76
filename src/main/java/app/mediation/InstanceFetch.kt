/*
 * Holds one instance fetch: its start time, a cache flag that is false by default, and a new
 * future per fetch for the result.
 */
package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult

class InstanceFetch(
    val startTime: Long,
    val fromCache: Boolean = false,
    val fetchResultFuture: SettableFuture<FetchResult> = SettableFuture.create()
)
