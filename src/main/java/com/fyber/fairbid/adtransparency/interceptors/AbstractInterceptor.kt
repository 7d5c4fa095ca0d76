package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.internal.Constants

/**
 * An interceptor that keeps what its hooks hand over in a MetadataStore and answers from it.
 */
abstract class AbstractInterceptor : Interceptor {
    /**
     * Each interceptor keeps its own store, so one network's data never answers a lookup meant for
     * another network.
     */
    protected val metadataStore = MetadataStore()

    override fun getMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback,
    ) = metadataStore.getMetadataForInstance(adType, instanceId, callback)
}
