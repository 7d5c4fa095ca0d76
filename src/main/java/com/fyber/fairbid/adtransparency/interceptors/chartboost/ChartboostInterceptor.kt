package com.fyber.fairbid.adtransparency.interceptors.chartboost

import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.internal.Constants

/**
 * Receives the load parameters of each Chartboost ad when it is shown. They come as the SDK keeps
 * them, so they are taken as any object and kept as text.
 */
object ChartboostInterceptor : AbstractInterceptor() {
    fun processLoadParamsOnShow(adType: Constants.AdType, loadParams: Any?) {
        // This is filed per ad type only. A null loadParams gives an empty report rather than an
        // error.
        metadataStore.setMetadata(adType, null, MetadataReport(loadParams?.toString()))
    }
}
