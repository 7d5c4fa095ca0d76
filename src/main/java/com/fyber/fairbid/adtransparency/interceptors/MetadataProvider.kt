package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.internal.Constants

/**
 * Gives the mediation side the metadata of a shown ad.
 */
interface MetadataProvider {
    /**
     * The answer comes through the callback, either as a report or as a MissingMetadataException.
     */
    fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataStore.MetadataCallback)
}
