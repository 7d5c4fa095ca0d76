package com.fyber.fairbid.common.lifecycle;

import app.mediation.UserReward;
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport;
import com.fyber.fairbid.common.concurrency.SettableFuture;

import kotlin.Result;

/**
 * What happens to one shown ad: its display, clicks, billable impression, close and reward, and the ad's transparency
 * metadata. Its streams replay, since the show's listeners are added once the network's show has begun.
 */
public class AdDisplay {
    public final EventStream<DisplayResult> displayEventStream = EventStream.createReplaying();
    public final EventStream<Boolean> clickEventStream = EventStream.createReplaying();
    /**
     * Each of these futures completes once, so a second report of the same kind changes nothing.
     */
    public final SettableFuture<Boolean> adDisplayedListener = SettableFuture.create();
    public final SettableFuture<Boolean> billableImpressionListener = SettableFuture.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();
    /** The metadata the network's interceptor kept for the shown ad, or why there is none. */
    public final SettableFuture<Result<MetadataReport>> reportAdMetadataListener = SettableFuture.create();
    /**
     * This is fixed at build time and is false unless the Builder asks for it.
     */
    private final boolean supportsBillableImpressionCallback;

    private AdDisplay(Builder builder) {
        supportsBillableImpressionCallback = builder.supportsBillableImpressionCallback;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Whether the network tells a billable impression apart from the display. */
    public boolean supportsBillableImpressionCallback() {
        return supportsBillableImpressionCallback;
    }

    /** The ad is on screen. */
    public void reportImpression() {
        displayEventStream.sendEvent(DisplayResult.SUCCESS);
        adDisplayedListener.set(true);
    }

    public void reportAdClicked() {
        clickEventStream.sendEvent(true);
    }

    public void reportAdClosed() {
        closeListener.set(true);
    }

    public void reportUserRewarded(UserReward reward) {
        rewardListener.set(true);
    }

    public static class Builder {
        /**
         * Stays false when it is not set.
         */
        private boolean supportsBillableImpressionCallback;

        public Builder supportsBillableImpressionCallback(boolean supports) {
            supportsBillableImpressionCallback = supports;
            return this;
        }

        public AdDisplay build() {
            return new AdDisplay(this);
        }
    }
}
