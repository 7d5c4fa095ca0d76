package app.mediation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mediation.ConfigServer;
import mediation.EventServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The SDK starts once in a process, so the mediation tests share one start against local servers. The first start asks
 * for an app id the config server doesn't know; the fixture keeps what that gave, then starts with its own app id.
 */
final class MediationFixture {
    static final String APP_ID = "app-14";
    static final String CONFIG = """
        {"sdk_configuration": {"events": {"enabled": true, "disabled_events": [23]}},
         "networks": [{"name": "vungle", "settings": {"app_id": "v-1"}}, {"name": "admob"},
                      {"name": "adcolony", "settings": {"app_id": "ac-1"}}, {"name": "meta"},
                      {"name": "chartboost", "settings": {"app_id": "cb-1", "app_signature": "cb-sig"}},
                      {"name": "ogury", "settings": {"asset_key": "og-1"}},
                      {"name": "applovin", "settings": {"sdk_key": "al-1"}}, {"name": "inmobi", "settings": {"account_id": "im-1"}},
                      {"name": "mintegral", "settings": {"app_id": "mb-1", "app_key": "mb-key"}}, {"name": "mytarget"},
                      {"name": "unityads", "settings": {"game_id": "u-1"}}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "networks": [{"name": "vungle", "instance_id": "v-home"}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "networks": [{"name": "admob", "instance_id": "a-level"}]}]}]}
        """;

    static ConfigServer configServer;
    static EventServer eventServer;
    static FairBidState.State unknownAppIdState;
    static List<String> unknownAppIdEvents;

    private MediationFixture() {
    }

    static synchronized void start() throws Exception {
        if (configServer != null) {
            return;
        }
        configServer = new ConfigServer();
        eventServer = new EventServer();
        System.setProperty("fairbid.config.endpoint", configServer.url());
        System.setProperty("fairbid.events.endpoint", eventServer.url());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidState state = ServiceLocator.Companion.getInstance().getFairBidState();

        FairBid.start("unknown-app", host);
        await(() -> state.getState() == FairBidState.State.FAILED && eventServer.names().contains("SDK_START_FAIL"));
        unknownAppIdState = state.getState();
        unknownAppIdEvents = List.copyOf(eventServer.names());

        configServer.put(APP_ID, new JSONObject(CONFIG));
        FairBid.start(APP_ID, host);
        await(() -> state.isStarted() && eventServer.names().containsAll(List.of("SDK_START", "MEDIATION_START")));
    }

    /** The network's adapter from the started SDK's pool; the network has started. */
    static NetworkAdapter started(String network) {
        NetworkAdapter adapter = ServiceLocator.Companion.getInstance().getAdapterPool().getAdapter(network, true);
        assertNotNull(network + " started", adapter);
        return adapter;
    }

    /** Fetches the instance as the waterfall does (from the bid's markup when one is given) and gives the result. */
    static FetchResult fetch(NetworkAdapter adapter, AdType adType, String instanceId, PMNAd pmnAd) throws Exception {
        FetchOptions.Builder options = new FetchOptions.Builder(adapter.getCanonicalName(), adType,
                ServiceLocator.Companion.getInstance().getDeviceInfo());
        options.setInstanceId(instanceId);
        options.setPmnAd(pmnAd);
        InstanceFetch fetch = adapter.fetch(options.build());
        shadowOf(Looper.getMainLooper()).idle();
        return fetch.getFetchResultFuture().get(5, TimeUnit.SECONDS);
    }

    static <T> T done(Future<T> future) throws Exception {
        assertTrue(future.isDone());
        return future.get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
