/*
 * Wraps FetchOptions as a function that, applied to an AmazonBannerAd, starts its banner fetch
 * with those options.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.FetchOptions

class FetchAdapterAction(
    private val options: FetchOptions
) : Function1<AmazonBannerAd, Unit> {

    override fun invoke(adapter: AmazonBannerAd) {
        adapter.fetchBannerAd(options)
    }
}
