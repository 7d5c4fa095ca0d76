// Stand-in for the Unity Ads SDK (com.unity3d.ads), with the members this code calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the SDK, loads and shows the ads of a placement. Loads fill unless a test asks for a no fill; a show tells
 * its listener, on the main thread, shown, (clicked when a test asks) and completed.
 */
public final class UnityAds {
    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private UnityAds() {
    }

    /** How a show ended. */
    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }

    /** Told whether a placement's ad loaded. */
    public interface LoadListener {
        void onLoaded(String placementId);

        void onLoadFailed(String placementId, String message);
    }

    /** Told what happens when a placement's ad shows. */
    public interface ShowListener {
        void onShown(String placementId);

        void onClicked(String placementId);

        void onCompleted(String placementId, UnityAdsShowCompletionState state);
    }

    /**
     * Empty in this stub; Unity Ads starts the SDK for the game.
     */
    public static void initialize(Context context, String gameId) {
    }

    public static String getVersion() {
        return "4.9.2";
    }

    /** Whether the load fills; a test's no fill is used once. */
    public static boolean fills() {
        boolean fills = !nextLoadNoFill;
        nextLoadNoFill = false;
        return fills;
    }

    public static void load(String placementId, LoadListener listener) {
        if (fills()) {
            listener.onLoaded(placementId);
        } else {
            listener.onLoadFailed(placementId, "No fill");
        }
    }

    public static void show(Activity activity, String placementId, ShowListener listener) {
        boolean clicked = nextShowClicked;
        nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onShown(placementId);
            if (clicked) {
                listener.onClicked(placementId);
            }
            // Always COMPLETED here; Unity Ads gives SKIPPED when the user skips.
            listener.onCompleted(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
