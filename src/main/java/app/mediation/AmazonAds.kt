package app.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.lang.reflect.Field

/** The APS SDK's calls the adapter makes, as an object it can be handed. */
class ApsApiWrapper {
    /**
     * Each call makes a new DTBAdInterstitial, so no interstitial is ever shared between
     * listeners.
     */
    fun createInterstitial(activity: Activity, listener: DTBAdInterstitialListener): DTBAdInterstitial =
        DTBAdInterstitial(activity, listener)
}

/** An APS ad waiting for its slot's bid: the bid info and the encoded price point the app's APS integration got. */
interface PricePointListener {
    fun onPricePoint(bidInfo: String, encodedPricePoint: String)
}

/** An APS ad loaded for a bid of [price]; [fetchFuture] tells its fetch whether it loaded. */
abstract class AbstractBidFetcher(
    val price: Double,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
) : CachedAd {
    /** The price, read when first asked for. */
    val priceLazy: Lazy<Number> = lazy { price }
}

/** The fetch failure of an APS ad that did not load. */
internal fun apsLoadFailure() = DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "The APS ad did not load"))

/** Tells an APS banner's fetch whether it loaded, and its display its clicks. */
class AmazonBannerListener(private val banner: AmazonBannerAd) : DTBAdBannerListener {
    override fun onAdLoaded(view: View) {
        banner.fetchFuture.set(DisplayableFetchResult(banner))
    }

    override fun onAdFailed(view: View) {
        banner.fetchFuture.set(apsLoadFailure())
    }

    override fun onAdClicked(view: View) = banner.adDisplay.reportAdClicked()

    override fun onImpressionFired(view: View) {
        // An impression is what marks the banner as displayed, not the load.
        banner.adDisplay.adDisplayedListener.set(true)
    }
}

/** Asks the app's APS integration to load the rewarded slot. */
class APSRewardedLoader(private val slot: String) : () -> Unit {
    override fun invoke() {
        // When c is null, nothing is requested and no error is raised.
        APSAdapter.c?.loadAPSRewardedSlot(slot)
    }
}

/** Reads fields by reflection, for SDK state that has no public accessor. */
object ReflectionHelper {
    /** The static field's value, or null when the class or field is missing. */
    fun getStaticFieldValue(className: String, fieldName: String): Any? =
        try {
            // get(null) reads a static field. Only a missing class is caught here; a missing field
            // already comes back null from findField.
            findField(Class.forName(className), fieldName)?.get(null)
        } catch (e: ClassNotFoundException) {
            null
        }

    /** The class's own field of the name, made accessible, or null when it has none. */
    fun findField(cls: Class<*>, name: String): Field? =
        try {
            // getDeclaredField sees only this class's own fields, not inherited ones. isAccessible
            // lets private fields be read.
            cls.getDeclaredField(name).apply { isAccessible = true }
        } catch (e: NoSuchFieldException) {
            null
        }
}
