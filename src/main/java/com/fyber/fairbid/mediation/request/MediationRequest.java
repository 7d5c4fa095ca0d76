package com.fyber.fairbid.mediation.request;

import app.mediation.BidInfo;
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** One request for an ad of a placement. */
public class MediationRequest {
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();

    private final Constants.AdType adType;
    private final int placementId;
    /**
     * Assigned at construction from a counter shared by all requests, so ids start at 1 and grow.
     * Past Integer.MAX_VALUE they wrap to negative.
     */
    private final int requestId = REQUEST_IDS.incrementAndGet();
    /**
     * Wall-clock milliseconds at construction, so the value shifts if the device clock changes.
     */
    private final long timeStartedAt = System.currentTimeMillis();
    /**
     * The mutable fields are volatile so that a value set on one thread is seen by others without
     * locking.
     */
    private volatile boolean testSuiteRequest;
    private volatile boolean fastFirstRequest;
    private volatile InternalBannerOptions internalBannerOptions;
    private volatile String mediationSessionId;
    private volatile boolean autoRequest;
    private volatile boolean refresh;
    private volatile NetworkModel networkModel;
    private volatile BidInfo auctionData;
    private volatile int bannerRefreshInterval;
    private volatile int adUnitId = -1;
    private volatile int bannerRefreshLimit;
    private volatile boolean cancelled;
    private volatile Executor executorService = Runnable::run;
    /** The first display's result, or the failure of the request's show. */
    private final SettableFuture<DisplayResult> firstDisplayResult = SettableFuture.create();
    /** Whether the shown ad's impression was stored. */
    private final SettableFuture<Boolean> impressionStoreUpdated = SettableFuture.create();

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public int getPlacementId() {
        return placementId;
    }

    public int getRequestId() {
        return requestId;
    }

    public long getTimeStartedAt() {
        return timeStartedAt;
    }

    public boolean isTestSuiteRequest() {
        return testSuiteRequest;
    }

    /**
     * This is one-way: there is no call that clears the flag.
     */
    public void setTestSuiteRequest() {
        testSuiteRequest = true;
    }

    /** The ad unit a test-suite request runs, or -1 for the placement's first. */
    public int getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** How many no-fill refreshes a banner makes before it stops. */
    public int getBannerRefreshLimit() {
        return bannerRefreshLimit;
    }

    public void setBannerRefreshLimit(int bannerRefreshLimit) {
        this.bannerRefreshLimit = bannerRefreshLimit;
    }

    public boolean isFastFirstRequest() {
        return fastFirstRequest;
    }

    public void setFastFirstRequest(boolean fastFirstRequest) {
        this.fastFirstRequest = fastFirstRequest;
    }

    public InternalBannerOptions getInternalBannerOptions() {
        return internalBannerOptions;
    }

    public void setInternalBannerOptions(InternalBannerOptions internalBannerOptions) {
        this.internalBannerOptions = internalBannerOptions;
    }

    public String getMediationSessionId() {
        return mediationSessionId;
    }

    public void setMediationSessionId(String mediationSessionId) {
        this.mediationSessionId = mediationSessionId;
    }

    /** Whether the SDK made the request by itself, not the app. */
    public boolean isAutoRequest() {
        return autoRequest;
    }

    public void setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }

    /** Whether the request refreshes a banner already shown. */
    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /** The network instance that filled the request, once one has. */
    public NetworkModel getNetworkModel() {
        return networkModel;
    }

    public void setNetworkModel(NetworkModel networkModel) {
        this.networkModel = networkModel;
    }

    /** The auction's bid that filled the request, if it came from the auction. */
    public BidInfo getAuctionData() {
        return auctionData;
    }

    public void setAuctionData(BidInfo auctionData) {
        this.auctionData = auctionData;
    }

    /** Seconds between a banner's refreshes. */
    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public void setBannerRefreshInterval(int bannerRefreshInterval) {
        this.bannerRefreshInterval = bannerRefreshInterval;
    }

    /** Whether the request's banner went before its result came: a result then goes to nobody. */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only marks the request. Nothing here stops the fetch or completes the futures.
     */
    public void cancel() {
        cancelled = true;
    }

    /** The display of the request's fill, once the network shows it. */
    public void addDisplay(AdDisplay display) {
        // Only the display's first event reaches firstDisplayResult, and forwarding runs on the
        // thread that produces it.
        display.displayEventStream.getFirstEventFuture().forwardTo(firstDisplayResult, Runnable::run);
    }

    /** The request's show failed: there is no display. */
    public void sendDisplayFailed(DisplayResult result) {
        // Completes the same future that addDisplay forwards to, so first-display listeners also
        // hear of the failure.
        firstDisplayResult.set(result);
    }

    /** Where the first display's listeners are told; at first the thread that gives the result. */
    public void setExecutorService(Executor executorService) {
        this.executorService = executorService;
    }

    /** Told the first display's result, or the show's failure, on the request's executor. */
    public void addFirstDisplayEventListener(SettableFuture.Listener<DisplayResult> listener) {
        // The executor is read when the listener is added. A later setExecutorService does not
        // move listeners already added.
        firstDisplayResult.addListener(listener, executorService);
    }

    public void setImpressionStoreUpdated(boolean stored) {
        impressionStoreUpdated.set(stored);
    }

    /** Told, on the executor, whether the shown ad's impression was stored. */
    public void addImpressionStoreUpdatedListener(SettableFuture.Listener<Boolean> listener, Executor executor) {
        // Unlike the first-display listener, this runs on the executor the caller passes, not the
        // request's.
        impressionStoreUpdated.addListener(listener, executor);
    }

    @Override
    public String toString() {
        // Leaves out the network, the session id and the bid.
        return "MediationRequest{adType=" + adType + ", placementId=" + placementId + ", requestId=" + requestId + "}";
    }
}
