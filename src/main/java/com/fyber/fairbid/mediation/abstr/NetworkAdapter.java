package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;

import java.util.EnumSet;
import java.util.List;

import kotlin.Pair;

/** The SDK's side of one ad network: what each network's adapter tells about itself and does. */
public abstract class NetworkAdapter {
    /** Completes with true once the network's SDK has started. */
    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();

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
    public abstract void onInit();

    public abstract void onStart();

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
