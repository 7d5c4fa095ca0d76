package com.fyber.fairbid.mediation.abstr;

import android.text.TextUtils;

import app.mediation.AdImageReporter;
import app.mediation.AdMetadataCallback;
import app.mediation.AdapterDisabledReason;
import app.mediation.PlacementManagerHolder;
import app.mediation.ConsentState;
import app.mediation.FetchResultInfo;
import app.mediation.FutureUtils;
import app.mediation.InstanceFetch;
import app.mediation.OnScreenAdTracker;
import app.mediation.ScreenUtils;
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor;
import com.fyber.fairbid.ads.banner.BannerSize;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

/** The SDK's side of one ad network: what each network's adapter tells about itself and does. */
public abstract class NetworkAdapter {
    /** Completes with true once the network's SDK has started. */
    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();

    /** The network's entry of the config and the SDK's services, as {@link #init} hands them in. */
    protected AdapterConfiguration configuration;
    protected ContextReference contextReference;
    protected ScheduledExecutorService executorService;
    protected ExecutorService uiThreadExecutorService;
    protected ScreenUtils screenUtils;
    protected Utils genericUtils;
    protected boolean isAdvertisingIdDisabled;
    /**
     * Volatile so other threads see the value init set. It is set only after onInit returns, so an
     * onInit that throws leaves it false.
     */
    private volatile boolean initialized;
    /** Takes the pictures of ads clicked on, for ad transparency. */
    protected final AdImageReporter adImageReporter = new AdImageReporter();
    /** The ad each fetch gave, by ad type and instance id, until it is fetched again. */
    private final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();
    /** How long an auction waits for the network's start. */
    private static final int AUCTION_START_TIMEOUT_SECONDS = 5;

    /** Hands in the network's config entry and the SDK's services, then reads the network's settings (onInit). */
    public final void init(AdapterConfiguration configuration, ContextReference contextReference,
                           ScheduledExecutorService executorService, ExecutorService uiThreadExecutorService,
                           ScreenUtils screenUtils, Utils genericUtils, boolean isAdvertisingIdDisabled)
            throws AdapterException {
        this.configuration = configuration;
        this.contextReference = contextReference;
        this.executorService = executorService;
        this.uiThreadExecutorService = uiThreadExecutorService;
        this.screenUtils = screenUtils;
        this.genericUtils = genericUtils;
        this.isAdvertisingIdDisabled = isAdvertisingIdDisabled;
        // The fields are set first so onInit can read the config entry and services.
        onInit();
        initialized = true;
    }

    /** Whether {@link #init} went through. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Starts the network's SDK; one whose start is not async has started when onStart returns. */
    public final void start() throws AdapterException {
        onStart();
        // An async adapter must call notifyStartSucceeded or notifyStartFailed itself. Otherwise
        // adapterStarted never completes and the auction's timed future fails after 5 seconds. If
        // onStart throws, nothing is set here.
        if (!isAdapterStartAsync()) {
            adapterStarted.set(true);
        }
    }

    /** For an adapter whose start is async: its SDK has started. */
    public void notifyStartSucceeded() {
        adapterStarted.set(true);
    }

    /** For an adapter whose start is async: its SDK did not start. */
    public void notifyStartFailed(Throwable reason) {
        // Waiters on adapterStarted, such as getAdapter with started, see the start as failed.
        adapterStarted.setException(reason);
    }

    /**
     * Fetches an ad of the instance as the waterfall asks for it: the network loads it ({@link #performNetworkFetch}),
     * the ad is held for the show, and the returned fetch's future tells the fill or why there is none.
     */
    public InstanceFetch fetch(FetchOptions fetchOptions) {
        InstanceFetch instanceFetch = new InstanceFetch(System.currentTimeMillis(), false, SettableFuture.create());
        // The key joins the ad type's string form and the instance id with a slash. getCachedAd
        // and takeCachedAd must build it the same way.
        String key = fetchOptions.getAdType() + "/" + fetchOptions.getNetworkInstanceId();
        // The previous ad is dropped before the new fetch. While the fetch runs, isReady is false,
        // and a failed refetch leaves no stale ad to show.
        cachedAds.remove(key);
        // Runnable::run runs this on the thread that completes the network's future, so the work
        // here stays short.
        performNetworkFetch(fetchOptions).addListener((result, error) -> {
            if (result != null && result.isSuccess()) {
                cachedAds.put(key, result.getCachedAd());
                // A null failure marks the fetch as filled.
                instanceFetch.getFetchResultFuture().set(new FetchResult(System.currentTimeMillis(), null));
            } else if (result != null) {
                instanceFetch.getFetchResultFuture().set(new FetchResult(System.currentTimeMillis(), result.getFetchFailure()));
            } else {
                // No result means the network's future failed, and its error is passed on as is.
                instanceFetch.getFetchResultFuture().setException(error);
            }
        }, Runnable::run);
        return instanceFetch;
    }

    /** The ad the last fetch of the instance gave, or null. */
    public CachedAd getCachedAd(Constants.AdType adType, String instanceId) {
        return cachedAds.get(adType + "/" + instanceId);
    }

    /** Takes the ad the last fetch of the instance gave out of the network's keeping, for its one show; or null. */
    protected CachedAd takeCachedAd(Constants.AdType adType, String instanceId) {
        // Removing rather than reading makes each fetched ad showable only once.
        return cachedAds.remove(adType + "/" + instanceId);
    }

    /** Whether the network holds a fetched ad of the instance that can still be shown. */
    public boolean isReady(Constants.AdType adType, String instanceId) {
        CachedAd ad = getCachedAd(adType, instanceId);
        return ad != null && ad.isAvailable();
    }

    /**
     * Shows the ad the last fetch of the instance gave, once: its display; without one (never fetched, or shown
     * already) the display tells NOT_READY. Once on screen, the network's interceptor hands the display the ad's
     * metadata; a full-screen ad's first click goes to {@link #fullscreenAdClickedAction}. A programmatic network with an
     * on-screen tracker has it track the fill's display.
     */
    public AdDisplay show(Constants.AdType adType, String instanceId, FetchResultInfo placementShow) {
        // The ad leaves the cache even when it turns out unavailable, so a second show or a later
        // isReady also finds nothing.
        CachedAd ad = takeCachedAd(adType, instanceId);
        if (ad == null || !ad.isAvailable()) {
            AdDisplay display = AdDisplay.newBuilder().build();
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            // Setting false lets anything waiting on the display finish instead of waiting for a
            // show that won't come.
            display.adDisplayedListener.set(false);
            return display;
        }
        AdDisplay display = ad.show();
        AbstractInterceptor interceptor = getInterceptor();
        if (interceptor != null) {
            // Metadata is asked for only after the display confirms the ad was shown, and it runs
            // on executorService.
            display.adDisplayedListener.addListener((shown, error) -> {
                if (Boolean.TRUE.equals(shown)) {
                    interceptor.getMetadataForInstance(adType, instanceId, new AdMetadataCallback(display));
                }
            }, executorService);
        }
        // placementShow and its result must be non-null. A null network result only skips the
        // tracking.
        NetworkResult fill = placementShow.getResult().getNetworkResult();
        if (this instanceof ProgrammaticNetworkAdapter && fill != null) {
            OnScreenAdTracker tracker = ((ProgrammaticNetworkAdapter) this).getOnScreenAdTracker();
            if (tracker != null) {
                tracker.trackDisplay(fill.getNetworkModel(), display);
            }
        }
        // Banners are left out. Only a full-screen ad's first click reaches
        // fullscreenAdClickedAction.
        if (adType != Constants.AdType.BANNER) {
            display.clickEventStream.getFirstEventFuture()
                    .addListener(() -> fullscreenAdClickedAction(adType, placementShow), executorService);
        }
        return display;
    }

    /** Whether the config's ad-transparency metadata section covers the network's ads of the type. */
    public boolean isAdTransparencyEnabledFor(Constants.AdType adType) {
        return getAdTransparencyConfiguration().metadata.forNetworkAndFormat(getNetwork(), adType);
    }

    /** Whether the network fetches the options' ad type, and for an MREC banner, that size. */
    public boolean isFetchSupported(FetchOptions fetchOptions) {
        if (!getAllAdTypeCapabilities().contains(fetchOptions.getAdType())) {
            return false;
        }
        // Options without banner options pass. Of the banner sizes, only MREC needs
        // isMRECSupported.
        return fetchOptions.getInternalBannerOptions() == null
                || fetchOptions.getInternalBannerOptions().getBannerSize() != BannerSize.MREC || isMRECSupported();
    }

    /** {@link #adapterStarted}, failing with a timeout when the start takes longer than an auction waits for it. */
    public SettableFuture<Boolean> getTimeoutConstrainedAdapterStartedFuture() {
        // The start itself is not cut short. Only this future fails after 5 seconds without a
        // started result.
        return FutureUtils.withTimeout(adapterStarted, executorService, AUCTION_START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /** The instance id a network in test mode bids with, or null to bid with the config's. */
    public String provideTestModePmnInstanceId(Constants.AdType adType, String instanceId) {
        return null;
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    /** Whether the network's config entry lacks the setting, or has it empty. */
    public boolean isConfigEmpty(String key) {
        // True before init too, since configuration is null until then.
        return configuration == null || TextUtils.isEmpty(configuration.getValue(key));
    }

    public PlacementsHandler getPlacementsHandler() {
        return PlacementManagerHolder.INSTANCE.getPlacementsHandler();
    }

    public AdTransparencyConfiguration getAdTransparencyConfiguration() {
        return PlacementManagerHolder.INSTANCE.getMediationConfig().getAdTransparencyConfiguration();
    }

    /** The network SDK's version, or "?" when the SDK can't tell it. */
    public String getMarketingVersionSafely() {
        try {
            return getMarketingVersion();
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Whether the network SDK in the app is older than the adapter supports; UNDEFINED when it can't tell. */
    public ConsentState isIntegratedVersionBelowMinimum() {
        // true means at least the minimum, so ConsentState.of gets false. A comparison with no
        // answer gives UNDEFINED.
        Boolean atLeastMinimum = Utils.isSemVersionEqualOrGreaterThan(getMarketingVersionSafely(),
                getMinimumSupportedVersion()).getValue();
        return atLeastMinimum == null ? ConsentState.UNDEFINED : ConsentState.of(!atLeastMinimum);
    }

    public abstract Network getNetwork();

    public abstract String getMarketingVersion();

    public abstract String getMinimumSupportedVersion();

    public abstract List<String> getCredentialsInfo();

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getPermissions();

    public abstract List<String> getActivities();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract int getIconResource();

    /** The name of the network's instance id, for the test suite: "Instance ID" unless the network names it otherwise. */
    public int getInstanceNameResource() {
        return com.fyber.fairbid.sdk.R.string.fb_ts_network_instance_instance_id;
    }

    /** Whether the network's SDK is in the app. */
    public abstract boolean isOnBoard();

    /** Reads the network's settings before it starts. */
    public abstract void onInit() throws AdapterException;

    public abstract void onStart() throws AdapterException;

    public abstract void setGdprConsent(int consent);

    public abstract void muteAdsOnStart(boolean mute);

    public abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    /** Why the network can't run in this app, or null when it can. */
    public AdapterDisabledReason getAdapterDisabledReason() {
        return null;
    }

    public boolean isMRECSupported() {
        return false;
    }

    /** The hooks that read the network's ad data for ad transparency, or null for a network without. */
    public AbstractInterceptor getInterceptor() {
        return null;
    }

    /** Called when a full-screen ad of the network is clicked. */
    public void fullscreenAdClickedAction(Constants.AdType adType, FetchResultInfo placementShow) {
    }

    /** Whether the start finishes later than onStart, by completing {@link #adapterStarted} itself. */
    public boolean isAdapterStartAsync() {
        return false;
    }

    public boolean shouldStartOnInit() {
        return false;
    }

    public boolean hasTestMode() {
        return false;
    }

    public void setTestMode(boolean enabled) {
    }

    /** The test mode's label and whether it is on, or null for a network without one. */
    public Pair<String, Boolean> getTestModeInfo() {
        return null;
    }

    public void cpraOptOut(boolean optOut) {
    }

    public void clearCcpaString() {
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public String getMarketingName() {
        return getNetwork().getMarketingName();
    }
}
