package app.mediation

import com.bytedance.sdk.openadsdk.api.PangleAd
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import java.util.concurrent.ExecutorService

/**
 * Per-fetch state for an ad of type Ad. The ad field is null until the ad has loaded.
 */
abstract class AdFetcher<Ad : PangleAd>(
    val instanceId: String,
    val contextReference: ContextReference,
    val uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    val adType: Constants.AdType
) {
    /**
     * The interceptor is kept under the wider MetadataProvider type.
     */
    val metadataProvider: MetadataProvider = metadataProvider
    var ad: Ad? = null
    /**
     * Each fetcher owns its own result future and AdDisplay.
     */
    val fetchResult = SettableFuture.create<DisplayableFetchResult>()
    val adDisplay = AdDisplay.newBuilder().build()

    /** Loads the slot's ad; [fetchResult] tells whether it loaded. */
    fun load(): SettableFuture<DisplayableFetchResult> = fetchResult.also { loadAd(null) }

    /** Loads the ad of the bid's markup; [fetchResult] tells whether it loaded. */
    fun loadPmn(pmnAd: PMNAd): SettableFuture<DisplayableFetchResult> = fetchResult.also { loadAd(pmnAd.markup) }

    protected abstract fun loadAd(markup: String?)
}
