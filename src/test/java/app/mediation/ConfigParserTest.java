/*
 * Parses one fixed JSON config through ConfigParser and checks every section it yields: SDK-wide
 * settings, adapter configurations, per-network settings, placements with their ad units and
 * networks, exchange data and top-level flags. Each test calls parse() itself and reads what it
 * needs from the result. Together the tests pin down four behaviours. A value missing on a network
 * instance is looked up on its network for the placement's ad type, and then on the SDK's section
 * for that type. A fallback that would loop is refused. Capping rules count stored impressions
 * only within their own interval.
 */
package app.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.util.Log;

import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Robolectric runner supplies the Android classes the parser and the impressions store use,
 * such as Log, ContentValues and the SQLite database behind ImpressionsStore.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    /**
     * Built to hit edge cases. The meta network's settings is a string, not an object, yet its
     * configuration block still carries a rewarded section. Placement 3 has an ad type the parser
     * has no enum for, and an ad unit with only an id. The three levels of capping on placement 1
     * differ in both count and interval.
     */
    private static final String CONFIG = """
        {
          "sdk_configuration": {
            "user_sessions": {"max_sessions": 5},
            "interstitial": {"tta": 30, "fill_cooldown_time": 90},
            "rewarded": {"tta": 45},
            "banner": {"refresh_no_fill_limit": 4},
            "events": {"enabled": true, "disabled_events": [12, 40]},
            "start_timeout": 15
          },
          "networks": [
            {"name": "admob", "settings": {"app_id": "app-1"},
             "configuration": {"interstitial": {"tta": 10}, "start_timeout": 7}},
            {"name": "meta", "settings": "not an object", "configuration": {"rewarded": {"fill_cooldown_time": 5}}}
          ],
          "placements": [
            {"id": 1, "name": "home", "ad_type": "interstitial", "capping": [{"impressions": 2, "interval": 3600}],
             "ad_units": [{"id": 11, "name": "home-unit", "auction_url": "https://auction.test/a",
                           "fallback_mode": "exchange_then_mediation", "configuration": {"auction_request_timeout": 3},
                           "capping": [{"impressions": 1, "interval": 60}],
                           "networks": [
                             {"name": "admob", "instance_id": "adm-1", "network_id": 101, "pricing_value": 1.5,
                              "capping": [{"impressions": 3, "interval": 600}], "configuration": {"is_hybrid_setup": true}},
                             {"name": "meta", "instance_id": "meta-1", "network_id": 102, "type": "non_traditional"}]}]},
            {"id": 2, "name": "level_end", "ad_type": "rewarded",
             "ad_units": [{"id": 21, "name": "reward-unit",
                           "networks": [{"name": "meta", "instance_id": "meta-2", "network_id": 103, "type": "programmatic"}]}]},
            {"id": 3, "name": "feed", "ad_type": "native", "ad_units": [{"id": 31}]}
          ],
          "exchange_data": {"region": "eu", "floors": {"bid": 0.2}},
          "report_active_user_url": "https://active.test/u",
          "test_suite_popup_enabled": false
        }""";

    /**
     * Each call builds a new JSONObject from CONFIG and parses it, so a test that changes the
     * result does not change what another test's parse returns.
     */
    private static ConfigParser.FullConfig parse() throws Exception {
        return ConfigParser.INSTANCE.parseFullConfig(new JSONObject(CONFIG));
    }

    @Test
    public void parsesEverySectionAndSkipsOnlyTheBrokenNetwork() throws Exception {
        ConfigParser.FullConfig config = parse();

        SdkConfiguration sdk = config.getSdkConfig();
        // get(key, default) gives the config's value when present: tta is 30 here, not the default
        // 60.
        assertEquals(30, (int) sdk.interstitialConfig().get("tta", 60));
        assertEquals(4, (int) sdk.bannerConfig().get("refresh_no_fill_limit", 3));
        // start_timeout is read as a long, so the default passed must be a long too.
        assertEquals(15L, (long) sdk.get("start_timeout", 0L));
        // The type argument picks the class the stored section is returned as; the default null is
        // returned only if user_sessions were absent.
        assertEquals(5, (int) sdk.<UserSessionsConfiguration>get("user_sessions", null).get("max_sessions", 0));
        EventsConfiguration events = sdk.get("events", null);
        assertTrue(events.get("enabled", false));
        // disabled_events [12, 40] are read as keys "40" and "12" mapped to false. "41" is not
        // listed, so it gives back the default true.
        assertFalse(events.get("40", true));
        assertTrue(events.get("41", true));

        List<String> adapters = config.getAdapterConfigurations().stream()
                .map(AdapterConfiguration::getCanonicalName).collect(Collectors.toList());
        // meta is dropped because its settings is not an object. fyber_marketplace appears
        // although CONFIG does not list it. The list keeps admob first.
        assertEquals(List.of("admob", "fyber_marketplace"), adapters);
        assertEquals("app-1", config.getAdapterConfigurations().get(0).getValue("app_id"));
        // The skipped network is not silent: an ERROR log under the FairBid tag names it in
        // quotes.
        assertTrue(ShadowLog.getLogsForTag("FairBid").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("\"meta\"")));
        // admob's own start_timeout 7 wins. meta has none, so the next line gets the SDK-wide 15.
        assertEquals(7L, (long) config.getNetworksConfiguration().forNetwork("admob").get("start_timeout", 0L));
        assertEquals(15L, (long) config.getNetworksConfiguration().forNetwork("meta").get("start_timeout", 0L));

        Map<Integer, Placement> placements = config.getPlacements();
        // The map's keys come out in the config's order, 1, 2, 3.
        assertEquals(List.of(1, 2, 3), List.copyOf(placements.keySet()));
        Placement home = placements.get(1);
        assertEquals(AdType.INTERSTITIAL, home.getAdType());
        // home has a single ad unit, id 11, and it is the one returned as default.
        AdUnitInfo unit = home.getDefaultAdUnit();
        assertEquals(11, unit.getId());
        assertEquals("https://auction.test/a", unit.getAuctionUrl());
        // The string exchange_then_mediation is mapped to the enum constant.
        assertEquals(AdUnitInfo.FallbackOrder.EXCHANGE_THEN_MEDIATION, unit.getFallbackMode());
        NetworkModel admob = unit.getNetworks().get(0);
        assertEquals("adm-1", admob.getInstanceId());
        assertEquals(1.5, admob.getPricingValue(), 0.0);
        // "type": "non_traditional" sets the model's type. On the next line, "programmatic" makes
        // isProgrammatic true.
        assertEquals(NetworkModel.NON_TRADITIONAL, unit.getNetworks().get(1).getType());
        assertTrue(placements.get(2).getDefaultAdUnit().getNetworks().get(0).isProgrammatic());

        // exchange_data becomes plain nested Java maps, with the JSON number 0.2 as a Double.
        assertEquals(Map.of("region", "eu", "floors", Map.of("bid", 0.2)), config.getExchangeData());
        assertEquals("https://active.test/u", config.getReportActiveUserUrl());
        assertFalse(config.getTestSuitePopupEnabled());
    }

    @Test
    public void valuesFallBackFromInstanceToNetworkToSdkForTheAdType() throws Exception {
        Map<Integer, Placement> placements = parse().getPlacements();
        AdUnitInfo home = placements.get(1).getDefaultAdUnit();

        // auction_request_timeout 3 comes from the ad unit's own configuration. fill_cooldown_time
        // is absent there, so it comes from the SDK's interstitial section as 90.
        // exchange_load_timeout is set nowhere, so the default 10 is returned.
        assertEquals(3, (int) home.getConfig().get("auction_request_timeout", 5));
        assertEquals(90, (int) home.getConfig().get("fill_cooldown_time", 120));
        assertEquals(10, (int) home.getConfig().get("exchange_load_timeout", 10));

        // metadata reads is_hybrid_setup from the instance. tta is absent there and comes from
        // admob's network-level interstitial section as 10, ahead of the SDK's 30.
        JsonConfigMap admob = home.getNetworks().get(0).metadata;
        assertTrue(admob.get("is_hybrid_setup", false));
        assertEquals(10, (int) admob.get("tta", 60));
        // meta has no interstitial section of its own, so tta falls through to the SDK's
        // interstitial 30.
        assertEquals(30, (int) home.getNetworks().get(1).metadata.get("tta", 60));

        JsonConfigMap rewardedMeta = placements.get(2).getDefaultAdUnit().getNetworks().get(0).metadata;
        // On the rewarded placement, meta's network-level rewarded section gives
        // fill_cooldown_time 5, and tta comes from the SDK's rewarded section as 45.
        assertEquals(5, (int) rewardedMeta.get("fill_cooldown_time", 120));
        assertEquals(45, (int) rewardedMeta.get("tta", 60));
    }

    @Test
    public void anUnknownAdTypeKeepsThePlacementWithOnlyDefaults() throws Exception {
        Placement feed = parse().getPlacements().get(3);

        // An unrecognised ad_type such as native keeps the placement but marks it UNKNOWN. No SDK
        // section matches it, so tta falls back to the caller's default 60.
        assertEquals(AdType.UNKNOWN, feed.getAdType());
        assertEquals(60, (int) feed.getDefaultAdUnit().getConfig().get("tta", 60));
    }

    @Test
    public void refusesAFallbackThatWouldLoop() throws Throwable {
        SdkConfiguration sdk = parse().getSdkConfig();
        // Parses a network-level config holding only an empty interstitial section.
        ConfigsByAdType network = ConfigsByAdType.Factory.fromJson(new JSONObject("{\"interstitial\": {}}"));
        JsonConfigMap networkInterstitial = network.get(AdType.INTERSTITIAL.name(), null);
        // The SDK's interstitial map now falls back to the network's one. applyConfigurations(sdk)
        // would make the network's map fall back to the SDK's, closing a loop.
        sdk.interstitialConfig().setDefaultValueProvider(networkInterstitial);

        // The refusal is thrown from applyConfigurations itself.
        assertThrows(BaseJsonMap.CyclicProviderException.class, () -> network.applyConfigurations(sdk));
        // A missing key still returns the default instead of looping, so the refused link was not
        // left in place.
        assertEquals(60, (int) networkInterstitial.get("missing", 60));
    }

    @Test
    public void cappingRulesCountTheImpressionsInTheirInterval() throws Exception {
        Placement home = parse().getPlacements().get(1);
        AdUnitInfo unit = home.getDefaultAdUnit();
        NetworkModel admob = unit.getNetworks().get(0);
        // All rows of this test go into one store. Each row counts against the placement, ad unit
        // and network rules at once.
        ImpressionsStore store = new ImpressionsStore(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000L;

        // Timestamps are in seconds. now - 7200 lies outside all three intervals (3600, 60 and 600
        // seconds). now - 120 lies inside the 3600 and 600 ones only.
        storeImpression(store, now - 7200);
        storeImpression(store, now - 120);
        // The placement allows 2 per 3600 s and counts 1. The unit allows 1 per 60 s and counts 0.
        assertFalse(home.isCapped(store));
        assertFalse(unit.getCappingRules().get(0).isReached(unit.getId(), store));

        storeImpression(store, now);
        // With the row at now, the placement counts 2 of 2 and the unit 1 of 1, so both are
        // capped. admob allows 3 per 600 s and counts 2.
        assertTrue(home.isCapped(store));
        assertTrue(unit.getCappingRules().get(0).isReached(unit.getId(), store));
        assertFalse(admob.isCapped(store));
        storeImpression(store, now);
        // The second row at now brings admob to 3 of 3.
        assertTrue(admob.isCapped(store));
    }

    /**
     * Writes straight into the past_impressions table. placement_id 1, ad_unit_id 11 and
     * network_id 101 match home, its unit and the admob instance.
     */
    private static void storeImpression(ImpressionsStore store, long timestampSeconds) {
        ContentValues values = new ContentValues();
        values.put("placement_id", 1);
        values.put("ad_unit_id", 11);
        values.put("network_id", 101);
        values.put("timestamp", timestampSeconds);
        assertNotNull(store.getDatabaseHelper().getWritableDatabase().insert("past_impressions", null, values));
    }
}
