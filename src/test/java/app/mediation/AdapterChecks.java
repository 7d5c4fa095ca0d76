package app.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A started network's adapter, fetched as the waterfall fetches and shown, with what its ad's display is told. */
final class AdapterChecks {
    private static final ServiceLocator locator = ServiceLocator.Companion.getInstance();

    private AdapterChecks() {
    }

    static NetworkAdapter started(String network) {
        NetworkAdapter adapter = locator.getAdapterPool().getAdapter(network, true);
        assertNotNull(network + " started", adapter);
        return adapter;
    }

    static FetchResult fetch(NetworkAdapter adapter, AdType adType, String instanceId, PMNAd pmnAd) throws Exception {
        FetchOptions.Builder options = new FetchOptions.Builder(adapter.getCanonicalName(), adType, locator.getDeviceInfo());
        options.setInstanceId(instanceId);
        options.setPmnAd(pmnAd);
        InstanceFetch fetch = adapter.fetch(options.build());
        shadowOf(Looper.getMainLooper()).idle();
        return fetch.getFetchResultFuture().get(5, TimeUnit.SECONDS);
    }

    /** The full-screen ad fetched and shown: its display is told it was shown, clicked (when asked), closed, rewarded. */
    static void fetchAndShow(NetworkAdapter adapter, AdType adType, String instanceId, PMNAd pmnAd, boolean clicked)
            throws Exception {
        assertTrue(fetch(adapter, adType, instanceId, pmnAd).isSuccess());
        AdDisplay display = adapter.getCachedAd(adType, instanceId).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done(display.displayEventStream.getFirstEventFuture()).isSuccess());
        assertTrue(done(display.adDisplayedListener));
        assertTrue(done(display.closeListener));
        assertEquals(adType == AdType.REWARDED, display.rewardListener.isDone());
        assertEquals(clicked, display.clickEventStream.getFirstEventFuture().isDone());
    }

    /** The banner fetched and shown: its display, whose first event carries the banner's wrapper. */
    static AdDisplay fetchAndShowBanner(NetworkAdapter adapter, String instanceId, PMNAd pmnAd) throws Exception {
        assertTrue(fetch(adapter, AdType.BANNER, instanceId, pmnAd).isSuccess());
        return adapter.getCachedAd(AdType.BANNER, instanceId).show();
    }

    static BannerWrapper bannerWrapper(AdDisplay display) throws Exception {
        return done(display.displayEventStream.getFirstEventFuture()).getBannerWrapper();
    }

    static <T> T done(Future<T> future) throws Exception {
        assertTrue(future.isDone());
        return future.get();
    }
}
