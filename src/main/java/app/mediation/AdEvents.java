package app.mediation;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * The ad-event bus: the placements' loads (code 0), shows (1) and impressions (3), which the show's listeners hear
 * (tracking, ad transparency, the host's listeners, the banner controller).
 */
public class AdEvents {
    private final EventStream<AdEvent> stream = EventStream.create();

    public EventStream<AdEvent> getStream() {
        return stream;
    }

    /** The stream, as the show sends on it. */
    public EventStream<AdEvent> getEventBus() {
        return stream;
    }

    /** Something that happened to a placement's ad; its code tells what. */
    public abstract static class AdEvent {
        private final int placementId;
        private final Constants.AdType adType;

        protected AdEvent(int placementId, Constants.AdType adType) {
            this.placementId = placementId;
            this.adType = adType;
        }

        public abstract int eventType();

        public int getEventType() {
            return eventType();
        }

        public int type() {
            return eventType();
        }

        public int getPlacementId() {
            return placementId;
        }

        public Constants.AdType getAdType() {
            return adType;
        }
    }

    /** A placement was requested: its result, once stored, tells whether an ad is there to show. */
    public static class AdLoadedEvent extends AdEvent {
        private final SettableFuture<ImpressionStoreResult> impressionStoreFuture;

        public AdLoadedEvent(int placementId, Constants.AdType adType, SettableFuture<ImpressionStoreResult> impressionStoreFuture) {
            super(placementId, adType);
            this.impressionStoreFuture = impressionStoreFuture;
        }

        @Override
        public int eventType() {
            return 0;
        }

        public SettableFuture<ImpressionStoreResult> getImpressionStoreFuture() {
            return impressionStoreFuture;
        }

        /** Whether the request ended before the event was heard. */
        public boolean isStoreDone() {
            return impressionStoreFuture.isDone();
        }
    }

    /** A fill's show and its display; or, without a display, the show's failure. */
    public static class AdDisplayEvent extends AdEvent {
        private final FetchResultInfo placementShow;
        private final AdDisplay adDisplay;
        private final MediationRequest mediationRequest;
        private final DisplayResult displayResult;

        public AdDisplayEvent(FetchResultInfo placementShow, AdDisplay adDisplay) {
            super(placementShow.placementId(), placementShow.adType());
            this.placementShow = placementShow;
            this.adDisplay = adDisplay;
            this.mediationRequest = placementShow.getResult().getMediationRequest();
            this.displayResult = null;
        }

        public AdDisplayEvent(int placementId, DisplayResult displayResult, Constants.AdType adType) {
            super(placementId, adType);
            this.placementShow = null;
            this.adDisplay = null;
            this.mediationRequest = new MediationRequest(adType, placementId);
            this.displayResult = displayResult;
        }

        @Override
        public int eventType() {
            return 1;
        }

        public FetchResultInfo getPlacementShow() {
            return placementShow;
        }

        public AdDisplay getAdDisplay() {
            return adDisplay;
        }

        public MediationRequest getMediationRequest() {
            return mediationRequest;
        }

        /** The show's failure, for an event without a display. */
        public DisplayResult getDisplayResult() {
            return displayResult;
        }

        /** Whether the event only tells the show's failure: there is no display to follow. */
        public boolean isImpressionOnly() {
            return adDisplay == null;
        }
    }

    /** A banner's impression told again, as a swapped banner shows once more. */
    public static class ImpressionEvent extends AdEvent {
        private final AdDisplayEvent adDisplayEvent;

        public ImpressionEvent(int placementId, AdDisplayEvent adDisplayEvent) {
            super(placementId, Constants.AdType.BANNER);
            this.adDisplayEvent = adDisplayEvent;
        }

        @Override
        public int eventType() {
            return 3;
        }

        public AdDisplayEvent getAdDisplayEvent() {
            return adDisplayEvent;
        }
    }
}
