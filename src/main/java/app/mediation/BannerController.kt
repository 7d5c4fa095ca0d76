/*
 * Tracks banner views per placement and which screen slot each one occupies, deciding on each show
 * request whether to create a view, move an existing one, or destroy and rebuild it. A slot key is
 * the container's hash code when a container is given, else the banner position, and viewSlots
 * maps it to the owning placement. Lifecycle events arrive on executorService; successful banner
 * displays are kept in pendingShowEvents and replayed by swapBanner as an AdShowResultEvent.
 * Destroy, hide and unhide are finished on the main-thread executor, and destroy and hide first
 * wait for the banner's load future.
 */
package app.mediation

import android.app.Activity
import android.view.View
import app.mediation.AdEvents.AdEvent
import app.mediation.AdShowLifecycleEvent
import app.mediation.AdShowResultEvent
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class BannerController(
    val adLifecycleEventStream: AdEvents,
    val analyticsReporter: MediationEventReporter,
    executorService: ScheduledThreadPoolExecutor,
    val mainThreadExecutorService: MainThreadExecutor,
    val screenUtils: ScreenUtils
) {

    /**
     * Exposed under the narrower ScheduledExecutorService type; it runs the lifecycle and display
     * listeners and is handed to every BannerView built here.
     */
    val executorService: ScheduledExecutorService = executorService

    /**
     * Placement id to its current banner view; destroyBanner removes the entry as soon as it
     * starts, before the view itself is torn down.
     */
    val banners = ConcurrentHashMap<Int, BannerView>()

    // Container hash code or banner position -> placement id of the banner using it
    val viewSlots = ConcurrentHashMap<Int, Int>()

    /**
     * Placement id to the last show event whose ad display reported success; swapBanner reads it
     * to emit the show result for a reused view.
     */
    val pendingShowEvents = ConcurrentHashMap<Int, AdShowLifecycleEvent>()

    init {
        subscribeEvents()
    }

    fun subscribeEvents() {
        // Listener calls are dispatched on executorService rather than on the thread that sent the
        // event.
        adLifecycleEventStream.stream.addListener(::onLifecycleEvent, executorService)
    }

    private fun onLifecycleEvent(event: AdEvent) {
        // Only events whose type() is 1 are handled, and they are then cast to
        // AdShowLifecycleEvent; every other type is ignored.
        when (event.type()) {
            1 -> {
                val adShowLifecycleEvent = event as AdShowLifecycleEvent
                adShowLifecycleEvent.takeIf {
                    // Non-banner ads and events already marked dismissed are skipped.
                    it.options.adType == Constants.AdType.BANNER && !it.dismissed
                }?.let { adShow ->
                    awaitAdDisplayed(adShow, adShowLifecycleEvent)
                }
            }
        }
    }

    private fun finishDestroy(banner: BannerView) {
        banner.finishDestroy()
    }

    private fun finishHide(banner: BannerView) {
        // Every hidden banner is set to GONE, but only a popup container also detaches it; other
        // containers keep the view in place.
        banner.visibility = View.GONE
        (banner.popupContainer as? PopupBannerContainer)?.detachBanner(banner)
    }

    private fun finishUnhide(banner: BannerView) {
        banner.visibility = View.VISIBLE
    }

    /**
     * Synchronized on the controller, so destroy calls run one at a time; a second call for the
     * same placement finds no entry and does nothing.
     */
    @Synchronized
    fun destroyBanner(placementId: Int) {
        banners.remove(placementId)?.let { banner ->
            if (banner.beginDestroy()) {
                analyticsReporter.eventSender.send(
                    analyticsReporter.eventFactory.create(AnalyticsEvent.BANNER_DESTROY).apply {
                        requestInfo = MediationEventReporter.createRequestInfo(banner.mediationRequest)
                        networkInfo =
                            banner.mediationRequest.networkModel?.let { MediationEventReporter.createNetworkInfo(it) }
                        auctionInfo =
                            banner.mediationRequest.auctionData?.let { MediationEventReporter.fromResponseHeaders(it) }
                    },
                    false
                )
                // The slot key is derived the same way it was when stored, so the matching entry
                // is removed, while this placement still holds it.
                if (banner.internalBannerOptions.container != null) {
                    viewSlots.remove(banner.internalBannerOptions.container?.hashCode() ?: 0, placementId)
                } else {
                    viewSlots.remove(banner.internalBannerOptions.position, placementId)
                }

                // Final teardown waits for the load future and then runs on the main thread, so a
                // banner still loading is destroyed only once loading finishes.
                banner.loadedFuture.addListener(
                    Runnable {
                        finishDestroy(banner)
                    },
                    mainThreadExecutorService
                )
            }
        }
    }

    /**
     * Registers on the display's adDisplayedListener; if the event carries no display or listener,
     * nothing is recorded. Only an explicit true result stores the event, keyed by placement id
     * and replacing any earlier one; false or null is ignored. onLifecycleEvent passes the same
     * event as both arguments.
     */
    fun awaitAdDisplayed(adShowLifecycleEvent: AdShowLifecycleEvent, adLifecycleEvent: AdShowLifecycleEvent) {
        adShowLifecycleEvent.adDisplay?.adDisplayedListener?.addListener(
            { isShowSuccessful, _ ->
                if (isShowSuccessful == true) {
                    pendingShowEvents[adShowLifecycleEvent.options.placementId] = adLifecycleEvent
                }
            },
            executorService
        )
    }

    /**
     * Three cases: with no banner, or one waiting for destruction, a fresh view is built unless
     * another placement holds the slot; a live banner whose options differ only in position or
     * container is moved by swapBanner; any other live banner is destroyed and rebuilt. Example:
     * placement 5 asks for a position mapped to 7 in viewSlots, so an error naming placement 7 is
     * sent and nothing is created; if the position maps to 5, the request goes ahead.
     */
    fun showBanner(activity: Activity, mediationRequest: MediationRequest) {
        val placementId: Int = mediationRequest.placementId
        val oldView = banners[placementId]
        // A missing options object is created with defaults and written back onto the request.
        val bannerOptions = mediationRequest.internalBannerOptions
            ?: InternalBannerOptions().also { mediationRequest.internalBannerOptions = it }

        // Slot conflicts are checked unless the existing banner is waiting to be destroyed, hidden
        // ones too: a slot that another placement holds is a conflict, the placement's own is not.
        val (isAlreadyUsingThisPosition, bannerUsingViewIndex) = bannerOptions.let { bo ->
            when {
                oldView == null || !oldView.waitingDestroy.get() -> {
                    if (bo.container != null) {
                        val hash = bo.container?.hashCode() ?: 0
                        if (viewSlots.containsKey(hash) && viewSlots[hash] != placementId) {
                            true to viewSlots[hash]!!
                        } else {
                            false to null
                        }
                    } else {
                        if (viewSlots.containsKey(bo.position) && viewSlots[bo.position] != placementId) {
                            true to viewSlots[bo.position]!!
                        } else {
                            false to null
                        }
                    }
                }

                else -> false to null
            }
        }

        if (oldView == null || oldView.waitingDestroy.get()) {
            if (isAlreadyUsingThisPosition) {
                val event = AdShowLifecycleEvent(
                    placementId,
                    AdDisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's already a banner (placement id - $bannerUsingViewIndex) at this location. Please destroy it first.",
                            RequestFailure.CANCELED
                        )
                    ),
                    Constants.AdType.BANNER
                )
                // The conflict is reported on the lifecycle stream as a CANCELED internal error,
                // and banners and viewSlots are left unchanged.
                adLifecycleEventStream.stream.sendEvent(event)
                return
            }
            Logger.debug("BannerController - Creating a new banner ad")
            BannerView(
                activity,
                placementId,
                mediationRequest,
                this,
                executorService,
                mainThreadExecutorService,
                PlacementManagerHolder.instance.placementManager()
            ).apply {
                // Registers the view and claims its slot, overwriting whichever placement the key
                // held; when the old view is waiting for destruction, this happens without any
                // conflict check.
                banners[placementId] = this
                val index: Int
                if (internalBannerOptions.container != null) {
                    index = internalBannerOptions.container?.hashCode() ?: 0
                } else {
                    index = internalBannerOptions.position
                }
                viewSlots[index] = placementId
                val bannerContainer = internalBannerOptions.container
                // An explicit ViewGroup container wins; otherwise a popup container is used when
                // Framework.framework is "unity3d", and the default container in every other case.
                val container =
                    if (bannerContainer != null) {
                        ViewGroupBannerContainer(
                            bannerContainer
                        )
                    } else if ("unity3d" == Framework.framework) {
                        PopupBannerContainer(
                            internalBannerOptions,
                            screenUtils,
                            this@BannerController
                        )
                    } else {
                        DefaultBannerContainer(
                            internalBannerOptions
                        )
                    }
                attach(activity, container)
            }
        } else if (oldView.internalBannerOptions.equalsExceptPositionOrContainer(
                bannerOptions
            )
        ) {
            // A slot held by another placement blocks the move; the banner stays where it is and
            // only a debug line is logged.
            if (isAlreadyUsingThisPosition) {
                Logger.debug("BannerController - can't swap views now, banner (placement id - $bannerUsingViewIndex) is currently using it")
            } else if (oldView.loadedFuture.isDone) {
                swapBanner(
                    oldView,
                    placementId,
                    bannerOptions,
                    mediationRequest
                )
            } else {
                Logger.warn("BannerController - can't swap views now, banner (placement id - $bannerUsingViewIndex) is not yet loaded")
            }
        } else {
            // The old view is destroyed first so its slot entry is released before the rebuilt
            // view claims one.
            destroyBanner(placementId)
            Logger.debug("BannerController - Creating a new banner ad")
            // Same construction, registration, slot claim and container choice as the first
            // branch.
            BannerView(
                activity,
                placementId,
                mediationRequest,
                this,
                executorService,
                mainThreadExecutorService,
                PlacementManagerHolder.instance.placementManager()
            ).apply {
                banners[placementId] = this
                val index: Int
                if (internalBannerOptions.container != null) {
                    index = internalBannerOptions.container?.hashCode() ?: 0
                } else {
                    index = internalBannerOptions.position
                }
                viewSlots[index] = placementId
                val bannerContainer = internalBannerOptions.container
                val container =
                    if (bannerContainer != null) {
                        ViewGroupBannerContainer(
                            bannerContainer
                        )
                    } else if ("unity3d" == Framework.framework) {
                        PopupBannerContainer(
                            internalBannerOptions,
                            screenUtils,
                            this@BannerController
                        )
                    } else {
                        DefaultBannerContainer(
                            internalBannerOptions
                        )
                    }
                attach(activity, container)
            }
        }
    }

    /**
     * Hiding releases the slot at once, so another placement may take that position while this
     * view is hidden; the view itself turns GONE only after its load future completes, on the main
     * thread.
     */
    fun hideBanner(placementId: Int) {
        val banner = banners[placementId]

        // A missing banner, or one already GONE, makes the call a no-op with no analytics event.
        if (banner == null || banner.visibility == View.GONE) {
            return
        }
        val hash: Int
        if (banner.internalBannerOptions.container != null) {
            hash = banner.internalBannerOptions.container?.hashCode() ?: 0
        } else {
            hash = banner.internalBannerOptions.position
        }
        // Unlike destroyBanner and swapBanner, this removes the entry whichever placement it maps
        // to.
        viewSlots.remove(hash)
        val hideEvent = analyticsReporter.eventFactory.create(AnalyticsEvent.BANNER_HIDE)
        val adType = banner.mediationRequest.adType
        analyticsReporter.eventSender.send(
            AnalyticsEventHelper.withAdType(
                adType,
                "mediationRequest.adType",
                banner.mediationRequest,
                analyticsReporter,
                hideEvent,
                adType
            ).apply {
                requestInfo = MediationEventReporter.createRequestInfo(banner.mediationRequest)
                networkInfo = MediationEventReporter.createNetworkInfo(banner.mediationRequest.networkModel)
                auctionInfo = MediationEventReporter.fromResponseHeaders(banner.mediationRequest.auctionData)
            },
            false
        )
        banner.loadedFuture.addListener(
            Runnable {
                finishHide(banner)
            },
            mainThreadExecutorService
        )
    }

    /**
     * Reuses an already loaded view for new options. When moveTo succeeds, the old options' slot
     * is released if this placement still holds it, and the slot of the view's updated options is
     * claimed; when moveTo fails, viewSlots is unchanged. A view that is not VISIBLE is unhidden
     * with an unhide analytics event, and every call sends an AdShowResultEvent carrying this
     * placement's pending show event, null if no successful display was recorded.
     */
    fun swapBanner(
        oldView: BannerView,
        placementId: Int,
        internalBannerOptions: InternalBannerOptions,
        mediationRequest: MediationRequest
    ) {
        Logger.debug("BannerController - swapping views")
        // Captured before moveTo because the new slot key is read back from oldView's options
        // after the move.
        val oldInternalBannerOptions = oldView.internalBannerOptions
        val bannerContainer = internalBannerOptions.container
        val container =
            if (bannerContainer != null) {
                ViewGroupBannerContainer(bannerContainer)
            } else if ("unity3d" == Framework.framework) {
                PopupBannerContainer(internalBannerOptions, screenUtils, this@BannerController)
            } else {
                DefaultBannerContainer(internalBannerOptions)
            }
        if (oldView.moveTo(internalBannerOptions, container)) {
            val oldIndex =
                if (oldInternalBannerOptions.container != null) {
                    oldInternalBannerOptions.container?.hashCode() ?: 0
                } else {
                    oldInternalBannerOptions.position
                }
            viewSlots.remove(oldIndex, placementId)
            banners[placementId] = oldView
            val newIndex =
                if (oldView.internalBannerOptions.container != null) {
                    oldView.internalBannerOptions.container?.hashCode() ?: 0
                } else {
                    oldView.internalBannerOptions.position
                }
            viewSlots[newIndex] = placementId
        }
        if (oldView.visibility != View.VISIBLE) {
            val unhideEvent = analyticsReporter.eventFactory.create(AnalyticsEvent.BANNER_UNHIDE)
            val adType = oldView.mediationRequest.adType
            analyticsReporter.eventSender.send(
                AnalyticsEventHelper.withAdType(
                    adType,
                    "mediationRequest.adType",
                    oldView.mediationRequest,
                    analyticsReporter,
                    unhideEvent,
                    adType
                ).apply {
                    requestInfo = MediationEventReporter.createRequestInfo(oldView.mediationRequest)
                    networkInfo = MediationEventReporter.createNetworkInfo(oldView.mediationRequest.networkModel)
                    auctionInfo = MediationEventReporter.fromResponseHeaders(oldView.mediationRequest.auctionData)
                },
                false
            )
            // The unhide is not chained to the load future; showBanner only calls swapBanner once
            // loading is done.
            mainThreadExecutorService.submit(
                Runnable {
                    finishUnhide(oldView)
                },
                true
            )
        }
        adLifecycleEventStream.stream.sendEvent(
            AdShowResultEvent(
                mediationRequest.placementId,
                pendingShowEvents[placementId]
            )
        )
    }
}
