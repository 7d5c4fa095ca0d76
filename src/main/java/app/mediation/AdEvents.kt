package app.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * The ad-event bus: the placements' loads (code 0), shows (1) and impressions (3), which the show's listeners hear
 * (tracking, ad transparency, the host's listeners, the banner controller).
 */
class AdEvents {
    /**
     * Each AdEvents instance has its own stream; eventBus hands out this same object.
     */
    val stream: EventStream<AdEvent> = EventStream.create()

    /** The stream, as the show sends on it. */
    val eventBus: EventStream<AdEvent>
        get() = stream

    /** Something that happened to a placement's ad; its code tells what. */
    abstract class AdEvent protected constructor(val placementId: Int, val adType: Constants.AdType) {
        /**
         * Each subclass fixes its code: 0 for load, 1 for display, 3 for impression.
         */
        abstract fun eventType(): Int

        /**
         * The property and type() both call eventType(), so a subclass override covers all three.
         */
        val eventType: Int
            get() = eventType()

        fun type(): Int = eventType()
    }

    /** A placement was requested: its result, once stored, tells whether an ad is there to show. */
    class AdLoadedEvent(
        placementId: Int,
        adType: Constants.AdType,
        val impressionStoreFuture: SettableFuture<PlacementRequestResult>
    ) : AdEvent(placementId, adType) {
        /**
         * Code 0 is fixed for load events.
         */
        override fun eventType(): Int = 0

        /** Whether the request ended before the event was heard. */
        val isStoreDone: Boolean
            get() = impressionStoreFuture.isDone
    }

    /** A fill's show and its display; or, without a display, the show's failure. */
    class AdDisplayEvent private constructor(
        placementId: Int,
        adType: Constants.AdType,
        val placementShow: FetchResultInfo?,
        val adDisplay: AdDisplay?,
        val mediationRequest: MediationRequest,
        /** The show's failure, for an event without a display. */
        val displayResult: DisplayResult?
    ) : AdEvent(placementId, adType) {
        /**
         * Placement id, ad type and request all come from the show and its result; displayResult
         * stays null.
         */
        constructor(placementShow: FetchResultInfo, adDisplay: AdDisplay) : this(
            placementShow.placementId(), placementShow.adType(), placementShow, adDisplay,
            placementShow.result.mediationRequest, null
        )

        /**
         * With no show, a fresh MediationRequest is built from the ad type and placement id.
         * placementShow and adDisplay stay null, so isImpressionOnly is true.
         */
        constructor(placementId: Int, displayResult: DisplayResult, adType: Constants.AdType) : this(
            placementId, adType, null, null, MediationRequest(adType, placementId), displayResult
        )

        override fun eventType(): Int = 1

        /** Whether the event only tells the show's failure: there is no display to follow. */
        val isImpressionOnly: Boolean
            get() = adDisplay == null
    }

    /** A banner's impression told again, as a swapped banner shows once more. */
    class ImpressionEvent(placementId: Int, val adDisplayEvent: AdDisplayEvent?) :
        AdEvent(placementId, Constants.AdType.BANNER) {
        /**
         * An impression event is always of the BANNER ad type, whatever placement id it carries.
         */
        override fun eventType(): Int = 3
    }
}
