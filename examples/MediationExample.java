import android.app.Activity;

import app.mediation.ImpressionStoreResult;
import app.mediation.ServiceLocator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

import mediation.AuctionServer;
import mediation.ConfigServer;
import mediation.EventServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app of the mediation SDK: it runs the config, event and auction servers locally, gives the config server its
 * config and the auction server the exchange's bid, points the SDK at them, and its activity starts the SDK with the
 * app id; then it requests its placements' ads (the waterfall fills one, the exchange the other) and one of a placement
 * the config lacks. Run: mvn -q test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
    /** AUCTION_URL stands for the auction server's URL. */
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
            "ad_units": [{"id": 11, "name": "home-unit", "auction_url": "AUCTION_URL",
                          "networks": [{"name": "chartboost", "instance_id": "cb-home", "pricing_value": 1.2}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "auction_url": "AUCTION_URL",
                          "networks": [{"name": "admob", "instance_id": "a-level"}]}]}]}
        """;

    @Test
    public void run() throws Exception {
        ConfigServer configServer = new ConfigServer();
        EventServer eventServer = new EventServer();
        AuctionServer auctionServer = new AuctionServer();
        configServer.put("example-app", new JSONObject(CONFIG.replace("AUCTION_URL", auctionServer.url())));
        // The exchange bids for the rewarded placement's ad unit.
        auctionServer.putExchangeBid(21, 1.8, "<exchange ad for level_end>");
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

        PlacementsHandler placements = sdk.getPlacementsHandler();
        print("home (interstitial)", placements.requestAd(new MediationRequest(AdType.INTERSTITIAL, 1)).get(10, TimeUnit.SECONDS));
        print("level_end (rewarded)", placements.requestAd(new MediationRequest(AdType.REWARDED, 2)).get(10, TimeUnit.SECONDS));
        print("placement 99, which the config lacks",
                placements.requestAd(new MediationRequest(AdType.INTERSTITIAL, 99)).get(10, TimeUnit.SECONDS));

        Thread.sleep(500);
        System.out.println("events received: " + eventServer.names());
        configServer.stop();
        eventServer.stop();
        auctionServer.stop();
    }

    private static void print(String what, ImpressionStoreResult result) {
        NetworkResult winner = result.getNetworkResult();
        if (result.hasSuccessfulFetch()) {
            System.out.println(what + ": fill from " + winner.getNetworkModel().getName() + " instance "
                    + winner.getNetworkModel().getInstanceId() + " at " + winner.getPricingValue() + " (" + result.getRequestType()
                    + "), ad ready: " + winner.getNetworkAdapter().isReady(result.getPlacement().getAdType(),
                    winner.getNetworkModel().getInstanceId()));
        } else if (result.getPlacement() == Placement.DUMMY_PLACEMENT) {
            System.out.println(what + ": no fill, the placement is unknown");
        } else if (result.getAuditResult() == null) {
            System.out.println(what + ": no fill, the request was refused (capped, another ad type or no ad unit)");
        } else {
            System.out.println(what + ": no fill, the auction answered " + result.getWaterfall());
        }
    }
}
