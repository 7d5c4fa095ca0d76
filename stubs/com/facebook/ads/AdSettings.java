// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads), with the members this code calls.
package com.facebook.ads;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's global settings: data processing options and the test devices. */
public final class AdSettings {
    private static final Set<String> testDevices = ConcurrentHashMap.newKeySet();
    /** The data processing options set last. */
    public static volatile String[] dataProcessingOptions;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(String.valueOf(deviceIdHash));
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static boolean isTestMode(Context context) {
        // Any added device counts here; Meta checks this device's hash.
        return !testDevices.isEmpty();
    }
}
