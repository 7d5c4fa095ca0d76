import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.mediation.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.sdk.placements.Placement;

import mediation.ConfigServer;
import mediation.EventServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app of the mediation SDK: it runs the config and event servers locally, gives the config server its config,
 * points the SDK at them, and its activity starts the SDK with the app id. Run: mvn -q test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
    private static final String CONFIG = """
        {"networks": [{"name": "vungle", "settings": {"app_id": "vungle-app"}}, {"name": "admob"},
                      {"name": "adcolony", "settings": {"app_id": "adcolony-app"}}, {"name": "meta"},
                      {"name": "chartboost", "settings": {"app_id": "chartboost-app", "app_signature": "chartboost-signature"}},
                      {"name": "ogury", "settings": {"asset_key": "ogury-asset-key"}}, {"name": "gam"},
                      {"name": "amazon", "settings": {"meta_data": "%s"}},
                      {"name": "pangle", "settings": {"app_id": "pangle-app"}},
                      {"name": "ironsource", "settings": {"app_id": "ironsource-app-key"}},
                      {"name": "verve", "settings": {"app_token": "verve-app-token"}},
                      {"name": "hyprmx", "settings": {"distributor_id": "hyprmx-distributor"}}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "networks": [{"name": "vungle", "instance_id": "v-home"}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "networks": [{"name": "admob", "instance_id": "a-level"}]}]}]}
        """;

    /** Amazon's price points (encoded price point to price) as the config carries them: Base64 of the gzipped JSON. */
    private static String apsPricePoints(String json) throws Exception {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(gzipped.toByteArray());
    }

    @Test
    public void run() throws Exception {
        ConfigServer configServer = new ConfigServer();
        EventServer eventServer = new EventServer();
        configServer.put("example-app", new JSONObject(CONFIG.formatted(apsPricePoints("{\"aps-price-1\": 1.25}"))));
        System.setProperty("fairbid.config.endpoint", configServer.url());
        System.setProperty("fairbid.events.endpoint", eventServer.url());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.start("example-app", host);

        ServiceLocator sdk = ServiceLocator.Companion.getInstance();
        while (!sdk.getFairBidState().isStarted() || !eventServer.names().containsAll(List.of("SDK_START", "MEDIATION_START"))) {
            Thread.sleep(20);
        }
        // Some networks start on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started: " + sdk.getFairBidState().isStarted());
        for (Placement placement : sdk.getPlacementsHandler().getPlacements().values()) {
            System.out.println("placement " + placement.getId() + " " + placement.getName() + " " + placement.getAdType());
        }
        sdk.getAdapterPool().a().stream().filter(adapter -> sdk.getAdapterPool().getAdapter(adapter.getCanonicalName(), true) != null)
                .forEach(adapter -> System.out.println("network started: " + adapter.getCanonicalName() + " (SDK "
                        + adapter.getMarketingVersionSafely() + ")"));
        sdk.getAdapterPool().p.forEach((network, reason) -> System.out.println("network not started: " + network + " (" + reason + ")"));
        System.out.println("events received: " + eventServer.names());
        configServer.stop();
        eventServer.stop();
    }
}
