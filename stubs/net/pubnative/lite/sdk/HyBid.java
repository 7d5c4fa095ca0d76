// Stand-in for the Verve HyBid ad SDK (net.pubnative.lite.sdk), with the members this code calls.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import java.util.function.Consumer;

/**
 * The SDK's entry: start, settings and the bid signal. How the stand-in's ads load and show: every load (of a zone,
 * or of a bid's markup) fills unless a test asks for a no fill; a show tells the ad's listener, on the main thread,
 * shown, (clicked when a test asks), what comes before the close (the reward of a rewarded ad), and closed.
 */
public final class HyBid {
    /** The SDK's version (read by reflection). */
    public static String HYBID_VERSION = "2.21.0";

    /** Set by a test: the next load answers with a no fill. */
    public static volatile boolean nextLoadNoFill;
    /** Set by a test: the next show is clicked. */
    public static volatile boolean nextShowClicked;

    private HyBid() {
    }

    /** Told whether the SDK started. */
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        // Always succeeds at once in this stub, while HyBid's reports later and may report false.
        listener.onInitialisationFinished(true);
    }

    public static String getCustomRequestSignalData() {
        // A fixed signal in this stub, while HyBid's is built by the SDK.
        return "hybid-signal";
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setVideoAudioStatus(AudioState audioState) {
    }

    public static void setCoppaEnabled(boolean enabled) {
    }

    /** Tells a load's outcome: loaded, or the no fill a test asked for; true when it filled. */
    public static boolean load(Runnable loaded, Consumer<Throwable> failed) {
        boolean noFill = nextLoadNoFill;
        nextLoadNoFill = false;
        if (noFill) {
            failed.accept(new HyBidError(HyBidError.Code.NO_FILL));
        } else {
            loaded.run();
        }
        return !noFill;
    }

    /** Tells a show: shown, (clicked), what comes before the close, closed; on the main thread. */
    public static void show(Runnable shown, Runnable clicked, Runnable beforeClose, Runnable closed) {
        boolean click = nextShowClicked;
        nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            shown.run();
            if (click) {
                clicked.run();
            }
            beforeClose.run();
            closed.run();
        });
    }
}
