package app.mediation

import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

// Kinds of a network's cached ad (com.fyber.fairbid.mediation.abstr.CachedAd) that the network files name.

/** A cached rewarded ad that holds its fetch's future, the provider of its ad's metadata and its display. */
@Suppress("unused")
interface RewardedDisplayable<A, B, C> : CachedAd {
    /**
     * Completed with this ad on a cache, or with a failure.
     */
    val fetchResult: SettableFuture<DisplayableFetchResult>
    val metadataProvider: MetadataProvider
    val adDisplay: AdDisplay
}

/** A cached ad whose SDK callbacks report to its display, and whose ad's metadata comes from a provider. */
abstract class CachedDisplayAd : CachedAd {
    abstract val adDisplay: AdDisplay
    abstract val metadataProvider: MetadataProvider
}

/** A network's banner that is a plain view: put on screen as it is, at its size in pixels or WRAP_CONTENT. */
open class ViewBannerWrapper(
    private val view: View,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val destroy: () -> Unit,
) : BannerWrapper {
    /**
     * The view exists from construction, so it is always available and refreshable.
     */
    override fun isViewAvailable(): Boolean = true

    override fun canRefresh(): Boolean = true

    /**
     * Runs destroy on every call, whatever changingConfigurations is, and always reports success.
     */
    override fun destroyBanner(changingConfigurations: Boolean): Boolean {
        destroy()
        return true
    }

    /**
     * The size is fixed at construction, so no size change is ever reported.
     */
    override fun setSizeChangeListener(sizeChangeListener: BannerWrapper.OnSizeChangeListener?) {
    }

    override fun getRealBannerView(): View = view

    override fun getAdWidth(): Int = width

    override fun getAdHeight(): Int = height

    /**
     * Width is the given value or WRAP_CONTENT, never the full width of the container.
     */
    override fun isUsingFullWidth(): Boolean = false
}

/** A network's cached ad made with no arguments; its kind tells when it is available and how it shows. */
abstract class BaseAdAdapter : CachedAd
