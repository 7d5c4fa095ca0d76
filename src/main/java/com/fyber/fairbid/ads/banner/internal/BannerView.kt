package com.fyber.fairbid.ads.banner.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import app.mediation.BannerContainer
import app.mediation.BannerController
import app.mediation.MainThreadExecutor
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A placement's banner on screen: a frame that its container puts on the host's screen and that holds the network's
 * banner view of each fill. Once attached it shows its request's fill; with the ad unit's "refresh_interval" (s) it
 * requests the placement again after each show and swaps the new fill in. A destroyed one leaves the screen and stops.
 */
@SuppressLint("ViewConstructor")
class BannerView(
    activity: Activity,
    val placementId: Int,
    mediationRequest: MediationRequest,
    private val bannerController: BannerController,
    private val executorService: ScheduledExecutorService,
    private val mainThreadExecutor: MainThreadExecutor,
    private val placementsHandler: PlacementsHandler,
) : FrameLayout(activity) {
    /** The request whose fill is on screen, or the first one until then. */
    @Volatile
    var mediationRequest: MediationRequest = mediationRequest
        /**
         * Volatile, so a thread other than the one that replaced the request reads the latest one.
         */
        private set

    /**
     * A request without options gets defaults; show writes these onto every later request.
     */
    var internalBannerOptions: InternalBannerOptions = mediationRequest.internalBannerOptions ?: InternalBannerOptions()
        private set

    /** The container the banner is in. */
    var popupContainer: BannerContainer? = null
        private set

    /** Completes once the first show ended (its fill is on screen, or it failed) or the destroy began. */
    val loadedFuture: SettableFuture<Boolean> = SettableFuture.create()

    /** Set once the banner's destroy began. */
    val waitingDestroy = AtomicBoolean()

    /** Set once the banner is destroyed. */
    val destroyed = AtomicBoolean()

    private var bannerWrapper: BannerWrapper? = null
    private var sizeChangeListener: BannerWrapper.OnSizeChangeListener? = null
    private var refresh: ScheduledFuture<*>? = null

    /**
     * 0 until a fill is on screen, and again after finishDestroy.
     */
    val adWidth: Int
        get() = bannerWrapper?.adWidth ?: 0

    val adHeight: Int
        get() = bannerWrapper?.adHeight ?: 0

    fun setOnSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
        // Kept so that the wrapper of each later fill gets the listener too.
        sizeChangeListener = listener
        bannerWrapper?.setSizeChangeListener(listener)
    }

    /** Puts the banner in [container] on [activity], then shows its request's fill. */
    fun attach(activity: Activity, container: BannerContainer) {
        // The container is set first because the display result reports to it through
        // onBannerCreated.
        popupContainer = container
        container.attachBanner(this, activity)
        show(mediationRequest)
    }

    /** Moves the banner to [container] with [options], the fill on screen staying; false once its destroy began. */
    fun moveTo(options: InternalBannerOptions, container: BannerContainer): Boolean {
        // A banner whose destroy has begun is not moved.
        if (waitingDestroy.get()) return false
        popupContainer?.detachBanner(this)
        internalBannerOptions = options
        // The current request carries the new options as well as the banner.
        mediationRequest.internalBannerOptions = options
        popupContainer = container
        // The cast holds because a BannerView is only ever built on an Activity.
        container.attachBanner(this, context as Activity)
        // Without a fill yet, onDisplayResult tells the new container later.
        if (bannerWrapper != null) container.onBannerCreated(this)
        return true
    }

    /**
     * Begins the destroy, the first time only (true): no refresh and no result of a pending request any more, and
     * [loadedFuture] completes, so the teardown that waits on it runs.
     */
    fun beginDestroy(): Boolean {
        // Only the first call goes on; repeats return false.
        if (!waitingDestroy.compareAndSet(false, true)) return false
        // false: a refresh that is already running is not interrupted.
        refresh?.cancel(false)
        mediationRequest.cancel()
        loadedFuture.set(false)
        return true
    }

    /** Ends the destroy, on the UI thread: off the screen, the network's banner destroyed. */
    fun finishDestroy() {
        // Repeats do nothing.
        if (!destroyed.compareAndSet(false, true)) return
        popupContainer?.detachBanner(this)
        removeAllViews()
        // Detached and emptied before the network's banner is destroyed.
        bannerWrapper?.destroyBanner(false)
        bannerWrapper = null
    }

    private fun show(request: MediationRequest) {
        request.internalBannerOptions = internalBannerOptions
        // 0 when the placement, its ad unit or its config gives no value; 0 means no refresh.
        request.bannerRefreshInterval =
            placementsHandler.getPlacementForId(placementId)?.defaultAdUnit?.config?.get("refresh_interval", 0) ?: 0
        // The result is handled on the main thread, where views may be changed.
        request.addFirstDisplayEventListener { result, _ -> mainThreadExecutor.execute { onDisplayResult(request, result) } }
        placementsHandler.showAd(placementsHandler.requestAd(request), Constants.AdType.BANNER, placementId, null)
    }

    private fun onDisplayResult(request: MediationRequest, result: DisplayResult?) {
        // A fill is used only when it succeeded and its view is available.
        val wrapper = if (result != null && result.isSuccess) result.bannerWrapper?.takeIf { it.isViewAvailable } else null
        if (waitingDestroy.get()) {
            // A fill that arrives after the destroy began is destroyed instead of being shown.
            wrapper?.destroyBanner(false)
            return
        }
        if (wrapper != null) {
            val old = bannerWrapper
            bannerWrapper = wrapper
            mediationRequest = request
            // The old view leaves before its wrapper is destroyed.
            removeAllViews()
            addView(wrapper.realBannerView, LayoutParams(wrapper.adWidth, wrapper.adHeight, Gravity.CENTER))
            old?.destroyBanner(false)
            sizeChangeListener?.let { wrapper.setSizeChangeListener(it) }
            popupContainer?.onBannerCreated(this)
            wrapper.onBannerAttachedToView()
        } else {
            Logger.debug("BannerView - placement $placementId: nothing to show (${result?.errorMessage})")
        }
        // A failed result sets it to false.
        loadedFuture.set(wrapper != null)
        val interval = request.bannerRefreshInterval
        // Scheduled after failed results too: with 30, the next request starts 30 s after this
        // result, not 30 s after the last request.
        if (interval > 0 && internalBannerOptions.refreshMode == InternalBannerOptions.RefreshMode.AUTO) {
            refresh = executorService.schedule({
                // Runs on the executor's thread, as a new request marked isRefresh.
                show(MediationRequest(Constants.AdType.BANNER, placementId).apply { isRefresh = true })
            }, interval.toLong(), TimeUnit.SECONDS)
        }
    }
}
