package com.fyber.fairbid.mediation.abstr;

import app.mediation.ScreenUtils;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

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
    private volatile boolean initialized;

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
        if (!isAdapterStartAsync()) {
            adapterStarted.set(true);
        }
    }

    /** The network SDK's version, or "?" when the SDK can't tell it. */
    public String getMarketingVersionSafely() {
        try {
            return getMarketingVersion();
        } catch (Throwable t) {
            return "?";
        }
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

    public abstract int getInstanceNameResource();

    /** Whether the network's SDK is in the app. */
    public abstract boolean isOnBoard();

    /** Reads the network's settings before it starts. */
    public abstract void onInit() throws AdapterException;

    public abstract void onStart() throws AdapterException;

    public abstract void setGdprConsent(int consent);

    public abstract void muteAdsOnStart(boolean mute);

    public abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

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
