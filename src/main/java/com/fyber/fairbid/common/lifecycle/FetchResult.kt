package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.internal.Utils

/** The outcome of one fetch at [time]: a fill when [fetchFailure] is null. */
class FetchResult(val time: Long, val fetchFailure: FetchFailure? = null) {
    val isSuccess: Boolean
        get() = fetchFailure == null

    override fun toString(): String =
        if (isSuccess) "FetchResult{success, time=$time}" else "FetchResult{$fetchFailure, time=$time}"

    /** Makes results stamped with the clock's time. */
    class Factory(private val clock: Utils.ClockHelper) {
        /**
         * Each call reads the clock, so results made one after another each carry their own time.
         */
        fun failed(fetchFailure: FetchFailure): FetchResult = FetchResult(clock.currentTimeMillis(), fetchFailure)

        /**
         * A new result on each read rather than a cached one, so its time is the current one.
         */
        val unknown: FetchResult
            get() = failed(FetchFailure.UNKNOWN)

        val timeout: FetchResult
            get() = failed(FetchFailure.TIMEOUT)
    }
}
