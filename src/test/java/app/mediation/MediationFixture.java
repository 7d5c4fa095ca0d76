package app.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.FairBidState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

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
                      {"name": "ogury", "settings": {"asset_key": "og-1"}}, {"name": "gam"},
                      {"name": "amazon", "settings": {"meta_data": "%s"}},
                      {"name": "pangle", "settings": {"app_id": "pg-1"}},
                      {"name": "ironsource", "settings": {"app_id": "is-1"}},
                      {"name": "verve", "settings": {"app_token": "vv-1"}},
                      {"name": "hyprmx", "settings": {"distributor_id": "hx-1"}}, {"name": "other_network"}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "networks": [{"name": "vungle", "instance_id": "v-home"}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "networks": [{"name": "admob", "instance_id": "a-level"}]}]}]}
        """.formatted(apsPricePoints("{\"pp-known\": 2.5}"));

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
        // The starts that networks post to the main thread run before this test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Amazon's price points as the config's meta_data carries them: Base64 of the gzipped JSON map. */
    static String apsPricePoints(String json) {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(gzipped.toByteArray());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
