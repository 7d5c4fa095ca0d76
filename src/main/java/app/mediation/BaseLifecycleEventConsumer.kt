/*
 * Turns the lifecycle events of one ad type into the abstract state, impression, click, close and
 * failure callbacks that subclasses implement. onEvent drops events of other ad types and branches
 * on eventType: 0 is a load outcome, 1 is a display and 2 is a failure. For a full display,
 * listeners go on the display's futures, run on the main-thread executor, and lead on to
 * impression-stored, close and click handling. closeTimestamps in the shared tracker is keyed by
 * placement id: an entry is written when an impression is stored, set to the wall-clock time on
 * close, and removed when an impression is reported or the ad is dismissed without show. Callbacks
 * are handed to executor, while entries are removed directly on the calling thread.
 */
package app.mediation

import app.mediation.LifecycleEvents.AdDisplayEvent
import app.mediation.LifecycleEvents.AdEvent
import app.mediation.LifecycleEvents.AdLoadedEvent
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService

/**
 * Listens to the lifecycle events of one ad type and turns them into
 * ad state, impression, click, close and failure callbacks.
 */
abstract class BaseLifecycleEventConsumer(
    protected val adType: Constants.AdType,
    protected val autoRequestController: AutoRequestController,
    private val scheduler: ScheduledExecutorService,
    protected val executor: MainThreadExecutor,
    protected val timestampStore: FullscreenAdCloseTimestampTracker,
    protected val sessionTracker: UserSessionTracker
) : EventStream.EventListener<Any> {

    protected abstract fun setAdState(placementId: Int, shown: Boolean)

    protected abstract fun onImpression(placementId: Int, impressionData: ImpressionData)

    protected abstract fun onImpressionStored(placementId: Int, impressionData: ImpressionData)

    protected abstract fun onClick(placementId: Int)

    protected abstract fun onClose(placementId: Int)

    protected abstract fun onFailed(placementId: Int)

    override fun onEvent(event: Any) {
        // The cast throws ClassCastException for any event that is not an AdEvent, so the stream
        // feeding this listener must deliver only AdEvent instances.
        val adEvent = event as AdEvent
        if (adEvent.adType == adType) {
            when {
                // Type 0 is cast to AdLoadedEvent; if its store step is already done, the ad state
                // is cleared at once, otherwise a PlacementRequestCallback holding this consumer,
                // the future and the placement id is attached and run on scheduler.
                adEvent.eventType() == 0 -> {
                    val adLoadedEvent = event as AdLoadedEvent
                    if (adLoadedEvent.isStoreDone) {
                        handleAdDismissedWithoutShow(adEvent.placementId)
                    } else {
                        val impressionStoreFuture = adLoadedEvent.impressionStoreFuture
                        impressionStoreFuture.addListener(
                            PlacementRequestCallback(
                                this,
                                impressionStoreFuture,
                                adEvent.placementId
                            ), scheduler
                        )
                    }
                }
                adEvent.eventType() == 1 -> {
                    val adDisplayEvent = event as AdDisplayEvent
                    // Impression-only events report an impression without pricing and attach no
                    // display, close or click listeners.
                    if (adDisplayEvent.isImpressionOnly) {
                        reportImpression(
                            adEvent.placementId,
                            createImpressionData(adDisplayEvent, sessionTracker, false)
                        )
                    } else {
                        registerDisplayListeners(adDisplayEvent)
                    }
                }
                // Any eventType other than 0, 1 or 2 falls through the when and is ignored.
                adEvent.eventType() == 2 -> postFailedEvent(adEvent.placementId)
            }
        }
    }

    /**
     * Open so that subclasses can change how listeners are attached to a display.
     */
    protected open fun registerDisplayListeners(adDisplayEvent: AdDisplayEvent) {
        val placementId = adDisplayEvent.placementId
        // The !! throws NullPointerException if a display event that is not impression-only
        // carries no adDisplay.
        val adDisplay = adDisplayEvent.adDisplay!!

        adDisplay.adDisplayedListener.addListener(
            { displayed, throwable ->
                handleDisplayed(
                    adDisplayEvent,
                    placementId,
                    displayed,
                    throwable
                )
            },
            executor
        )

        adDisplay.closeListener.addListener(
            { closed, throwable -> handleClose(placementId, closed, throwable) },
            executor
        )

        // Only the future of the first click event is used, so this path calls onClick at most
        // once per display.
        adDisplay.clickEventStream.getFirstEventFuture()
            .addListener({ dispatchClick(placementId) }, executor)
    }

    private fun handleDisplayed(
        adDisplayEvent: AdDisplayEvent,
        placementId: Int,
        displayed: Boolean?,
        throwable: Throwable?
    ) {
        // A null or false result, such as a display future that failed with a throwable, takes the
        // else branch: the impression is reported without pricing and no store listener is added.
        if (displayed == true) {
            adDisplayEvent.mediationRequest.addImpressionStoreUpdatedListener(
                { isStored, storeError ->
                    handleImpressionStored(
                        placementId,
                        adDisplayEvent,
                        isStored,
                        storeError
                    )
                }, executor
            )
        } else {
            reportImpression(
                placementId,
                createImpressionData(adDisplayEvent, sessionTracker, false)
            )
        }
    }

    private fun handleImpressionStored(
        placementId: Int,
        adDisplayEvent: AdDisplayEvent,
        isStored: Boolean?,
        throwable: Throwable?
    ) {
        // isStored and the store error are not checked, so onImpressionStored gets priced data
        // whatever the store outcome; the marker written next is what later lets handleClose
        // record a close time for this placement.
        onImpressionStored(
            placementId,
            createImpressionData(adDisplayEvent, sessionTracker, true)
        )
        // placeholder, replaced by the close time in handleClose
        timestampStore.closeTimestamps[placementId] = -123L
    }

    private fun handleClose(
        placementId: Int,
        closed: Boolean?,
        throwable: Throwable?
    ) {
        if (closed == true) {
            onClose(placementId)

            // A close time is written only when an entry exists. Example: after a stored
            // impression the entry is -123, and a close at time t replaces it with t. After
            // reportImpression or a dismissal without show, the entry is gone and the close leaves
            // it absent.
            if (timestampStore.closeTimestamps[placementId] != null) {
                timestampStore.closeTimestamps[placementId] = System.currentTimeMillis()
            }
        }
    }

    private fun dispatchClick(placementId: Int) {
        onClick(placementId)
    }

    private fun dispatchImpression(placementId: Int, impressionData: ImpressionData) {
        onImpression(placementId, impressionData)
    }

    /**
     * Public entry point that marks the placement as shown through setAdState on the executor.
     */
    fun postShownEvent(placementId: Int) {
        executor.execute { markAdShown(placementId) }
    }

    fun postFailedEvent(placementId: Int) {
        executor.execute { notifyFailed(placementId) }
    }

    private fun markAdShown(placementId: Int) {
        setAdState(placementId, true)
    }

    private fun clearAdState(placementId: Int) {
        setAdState(placementId, false)
    }

    private fun notifyFailed(placementId: Int) {
        onFailed(placementId)
    }

    /**
     * The impression callback is queued on the executor, but the timestamp entry is removed right
     * away, so the removal can come before the callback runs.
     */
    fun reportImpression(placementId: Int, impressionData: ImpressionData) {
        executor.execute { dispatchImpression(placementId, impressionData) }
        timestampStore.closeTimestamps.remove(placementId)
    }

    /**
     * Clears the ad state through setAdState(placementId, false) on the executor and drops any
     * pending close timestamp.
     */
    fun handleAdDismissedWithoutShow(placementId: Int) {
        executor.execute { clearAdState(placementId) }
        timestampStore.closeTimestamps.remove(placementId)
    }

    companion object {
        /**
         * Builds impression data from the auction's network result when there is one; otherwise it
         * builds a partial record whose ad unit id comes from the fetch result or the placement's
         * default ad unit, or is null.
         */
        fun createImpressionData(
            adDisplayEvent: AdDisplayEvent,
            sessionTracker: UserSessionTracker,
            withPricing: Boolean
        ): ImpressionData {
            val adFetchResult = adDisplayEvent.fetchResult
            val networkResult = adFetchResult?.auctionResult?.networkResult
            return when {
                networkResult != null -> {
                    val pricingValue =
                        if (withPricing) networkResult.pricingValue else 0.0
                    ImpressionDataFactory.create(networkResult, pricingValue, sessionTracker)
                }
                else -> {
                    Logger.warn("BaseLifecycleEventConsumer - Impression Data will be incomplete since there is no fill for the placement you're trying to show")

                    val adUnitId = when {
                        // In this branch a non-null fetchResult means its auction result had no
                        // network result, so only the ad unit id is taken from it.
                        adDisplayEvent.fetchResult != null -> {
                            adDisplayEvent.fetchResult!!.auctionResult.adUnit.id
                        }
                        else -> {
                            val placement = when {
                                // The placement is looked up only once the placement manager is
                                // loaded, and DUMMY_PLACEMENT counts as no placement.
                                PlacementManagerHolder.getState().isLoaded -> {
                                    PlacementManagerHolder.placementManager.getPlacementForId(adDisplayEvent.placementId)
                                        .takeUnless { it === Placement.DUMMY_PLACEMENT }
                                }
                                else -> null
                            }

                            when {
                                placement == null -> {
                                    Logger.warn(
                                        "BaseLifecycleEventConsumer - There is no placement associated with id: ${adDisplayEvent.placementId}"
                                    )
                                    null
                                }
                                else -> {
                                    placement.defaultAdUnit.id
                                }
                            }
                        }
                    }
                    // Partial data carries the placement type, the session's impression count for
                    // the ad type, the ad unit id as a string or null, and the request id.
                    ImpressionDataImpl(
                        adDisplayEvent.adType.placementType,
                        sessionTracker.currentSession.impressionsFor(adDisplayEvent.adType),
                        adUnitId?.toString(),
                        adDisplayEvent.mediationRequest.requestId
                    )
                }
            }
        }
    }
}
