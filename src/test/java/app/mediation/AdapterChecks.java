package app.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.abstr.AdapterException;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** A started network's adapter, fetched as the waterfall fetches and shown, with what its ad's display is told. */
final class AdapterChecks {
    /**
     * One shared locator, the same instance for every check and test.
     */
    private static final ServiceLocator locator = ServiceLocator.Companion.getInstance();

    private AdapterChecks() {
    }

    static NetworkAdapter started(String network) {
        // A null adapter means the network did not start, and the assert message names it.
        NetworkAdapter adapter = locator.getAdapterPool().getAdapter(network, true);
        assertNotNull(network + " started", adapter);
        return adapter;
    }

    static FetchResult fetch(NetworkAdapter adapter, AdType adType, String instanceId, PMNAd pmnAd) throws Exception {
        FetchOptions.Builder options = new FetchOptions.Builder(adapter.getCanonicalName(), adType, locator.getScreenUtils());
        options.setInstanceId(instanceId);
        options.setPmnAd(pmnAd);
        InstanceFetch fetch = adapter.fetch(options.build());
        // Runs what the fetch posted to the main looper before waiting up to 5 seconds for its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return fetch.getFetchResultFuture().get(5, TimeUnit.SECONDS);
    }

    /** The full-screen ad fetched and shown: its display is told the impression, clicked (when asked), rewarded, closed. */
    static AdDisplay fetchAndShow(NetworkAdapter adapter, AdType adType, String instanceId, PMNAd pmnAd, boolean clicked)
            throws Exception {
        assertTrue(fetch(adapter, adType, instanceId, pmnAd).isSuccess());
        return show(adapter, adType, instanceId, clicked);
    }

    /** The instance's fetched full-screen ad shown, as {@link #fetchAndShow} tells. */
    static AdDisplay show(NetworkAdapter adapter, AdType adType, String instanceId, boolean clicked) throws Exception {
        AdDisplay display = adapter.getCachedAd(adType, instanceId).show();
        // Runs the show's main-looper work, so every display event that is due has fired before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // done fails unless each future has already completed during the idle above, so an event
        // that fires late counts as missing.
        assertTrue(done(display.displayEventStream.getFirstEventFuture()).isSuccess());
        assertTrue(done(display.adDisplayedListener));
        assertTrue(done(display.closeListener));
        // Only a rewarded ad is rewarded. Any other ad must leave its reward future pending.
        assertEquals(adType == AdType.REWARDED, display.rewardListener.isDone());
        assertTrue(adType != AdType.REWARDED || done(display.rewardListener));
        // The click future is done exactly when the caller said the ad would be clicked.
        assertEquals(clicked, display.clickEventStream.getFirstEventFuture().isDone());
        return display;
    }

    /**
     * The banner placement shown through the SDK in an activity, as the host's call does: the host's banner listener
     * hears its load and its show of the instance at its net payout, once each, and no error. The network's view, taken
     * off by a destroy.
     */
    static View showBanner(int placementId, String instanceId, double netPayout) throws Exception {
        HostListener listener = new HostListener();
        Banner.setBannerListener(listener);
        // A fresh activity for each call. setup() takes it through create, start and resume.
        locator.getAdRequestManager().showBanner(Robolectric.buildActivity(Activity.class).setup().get(),
                new MediationRequest(AdType.BANNER, placementId));
        try {
            listener.await("load " + placementId, "show " + placementId + " " + instanceId + " " + netPayout);
            // The placement's banner view holds the network's own view as its first child.
            return locator.getAdRequestManager().getBannerController().getBanners().get(placementId).getChildAt(0);
        } finally {
            // Destroyed even when the wait fails, so no later test finds this placement still up.
            // The returned view is off by then.
            Banner.destroy(String.valueOf(placementId));
        }
    }

    /** The network's interstitial fetch, after a test asked for a no fill, fails as [failure] and leaves no ad. */
    static void noFill(String network, String instanceId, PMNAd pmnAd, RequestFailure failure) throws Exception {
        NetworkAdapter adapter = started(network);
        // The network name is the assertion's message, so a failure says which network it was.
        assertEquals(network, failure, fetch(adapter, AdType.INTERSTITIAL, instanceId, pmnAd).getFetchFailure().getErrorType());
        assertNull(adapter.getCachedAd(AdType.INTERSTITIAL, instanceId));
    }

    /** Each adapter's own init, without its settings, fails as not configured with its message; it is not initialized. */
    static void notConfigured(Map<NetworkAdapter, String> missing) {
        for (Map.Entry<NetworkAdapter, String> entry : missing.entrySet()) {
            // Empty settings, so each adapter's init must find its configuration missing.
            AdapterException e = assertThrows(AdapterException.class, () -> init(entry.getKey(), new JSONObject()));
            assertEquals(AdapterErrorType.NOT_CONFIGURED, e.getErrorType());
            assertEquals(entry.getValue(), e.getMessage());
            assertFalse(entry.getKey().isInitialized());
        }
    }

    /** The adapter's own init, with [settings] as its config's. */
    static void init(NetworkAdapter adapter, JSONObject settings) throws Exception {
        // The configuration is built as a JSON object holding the adapter's canonical name and the
        // given settings.
        adapter.init(new AdapterConfiguration(new JSONObject().put("name", adapter.getCanonicalName()).put("settings", settings)),
                locator.getContextRef(), locator.getExecutorService(), locator.getMainThreadExecutorService(),
                locator.getScreenUtils(), locator.getUtils(), false);
    }

    static <T> T done(Future<T> future) throws Exception {
        // Checked before get so that get never blocks. A future still pending fails the test at
        // once.
        assertTrue(future.isDone());
        return future.get();
    }
}
