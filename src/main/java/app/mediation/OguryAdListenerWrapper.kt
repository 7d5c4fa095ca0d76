package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal open class OguryAdListenerWrapper<Ad: OguryAd>(
    open val fetchResult: SettableFuture<DisplayableFetchResult?>,
    open val oguryCachedAd: Ad
) : OguryAdListener {
    /**
     * Guards against a callback completing fetchResult more than once.
     */
    open val callbackFired = AtomicBoolean(false)
}
