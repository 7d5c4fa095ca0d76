package app.mediation

import com.chartboost.sdk.callbacks.CacheError
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.callbacks.StartError
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Tells the Chartboost adapter when its SDK has started, or why it did not. */
class ChartboostStartListener(private val adapter: ChartboostAdapter) : StartCallback {
    /**
     * A null error means the start succeeded; anything else is passed on as the failure.
     */
    override fun onStartCompleted(error: StartError?) {
        if (error == null) adapter.notifyStartSucceeded() else adapter.notifyStartFailed(error)
    }
}

/** The fetch failure of a Chartboost ad that was not cached. */
internal fun chartboostCacheFailure(error: CacheError) =
    DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message ?: "No fill"))
