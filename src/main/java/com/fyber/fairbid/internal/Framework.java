package com.fyber.fairbid.internal;

/** The app framework the SDK runs under, such as "unity3d", as the host sets it; null for a plain Android app. */
public final class Framework {
    /**
     * Set directly by the host; volatile so every thread sees the latest value.
     */
    public static volatile String framework;
    public static volatile String frameworkVersion;
    public static volatile String pluginVersion;

    private Framework() {
    }
}
