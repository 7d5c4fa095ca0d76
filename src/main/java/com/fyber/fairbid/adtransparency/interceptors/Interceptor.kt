package com.fyber.fairbid.adtransparency.interceptors

/**
 * A network's receiver of the ad data that its rewritten SDK code hands over.
 */
interface Interceptor : MetadataProvider {

    /**
     * The object that rewritten web controllers add to their page as the JavaScript bridge "FairBidBridge".
     */
    class LoadListener
}
