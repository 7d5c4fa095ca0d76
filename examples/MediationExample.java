import android.app.Activity;

import app.mediation.ServiceLocator;

import java.util.List;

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
                      {"name": "ogury", "settings": {"asset_key": "ogury-asset-key"}},
                      {"name": "applovin", "settings": {"sdk_key": "applovin-sdk-key"}},
                      {"name": "inmobi", "settings": {"account_id": "inmobi-account"}},
                      {"name": "mintegral", "settings": {"app_id": "mintegral-app", "app_key": "mintegral-key"}},
                      {"name": "mytarget"}, {"name": "unityads", "settings": {"game_id": "unity-game"}}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "networks": [{"name": "vungle", "instance_id": "v-home"}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "networks": [{"name": "admob", "instance_id": "a-level"}]}]}]}
        """;

    @Test
    public void run() throws Exception {
        ConfigServer configServer = new ConfigServer();
        EventServer eventServer = new EventServer();
        configServer.put("example-app", new JSONObject(CONFIG));
        System.setProperty("fairbid.config.endpoint", configServer.url());
        System.setProperty("fairbid.events.endpoint", eventServer.url());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.start("example-app", host);

        ServiceLocator sdk = ServiceLocator.Companion.getInstance();
        while (!sdk.getFairBidState().isStarted() || !eventServer.names().containsAll(List.of("SDK_START", "MEDIATION_START"))) {
            Thread.sleep(20);
        }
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
