/*
 * Holds the show logic shared by Unity Ads adapters. Subclasses supply logName and a
 * show-completion callback. Availability is an AtomicBoolean that starts false; this class only
 * reads it, in isAvailable and show. show sends NOT_READY when the ad is not available. It sends
 * an INTERNAL_ERROR result when there is no foreground activity. Otherwise it calls UnityAds.show
 * with instanceId as the placement and a UnityAdsShowListener that wraps this adapter and a new
 * callback. It returns adDisplay in every case.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds
import java.util.concurrent.atomic.AtomicBoolean

abstract class UnityAdsDisplayAdapter(
    metadataProvider: UnityAdsInterceptor,
    val adDisplay: AdDisplay,
    private val contextReference: ContextReference,
    val instanceId: String,
) : BaseAdAdapter() {

    /**
     * Exposes the interceptor under the broader MetadataProvider type.
     */
    val metadataProvider: MetadataProvider = metadataProvider

    /**
     * Starts false, so show reports NOT_READY until something sets it to true.
     */
    val available = AtomicBoolean(false)

    abstract val logName: String

    /**
     * Called once per show, so each UnityAds.show call gets its own callback.
     */
    protected abstract fun createShowCallback(): (UnityAds.UnityAdsShowCompletionState) -> Unit

    override fun isAvailable() = available.get()

    override fun show(): AdDisplay {
        Logger.debug("$logName - show() triggered")
        if (!available.get()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            val activity = contextReference.foregroundActivity
            if (activity != null) {
                UnityAds.show(
                    activity,
                    instanceId,
                    UnityAdsShowListener(
                        this,
                        createShowCallback(),
                    )
                )
            } else {
                // A missing activity is reported as an internal error rather than NOT_READY,
                // because the ad itself is available.
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
        }
        return adDisplay
    }
}
