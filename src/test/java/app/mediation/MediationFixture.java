/*
 * Starts the SDK once per process against local config, event and auction servers. It keeps in
 * static fields what the failed first start and the test-suite call before it gave, for tests to
 * assert later. start() runs its body only once and is synchronized, so every test class can call
 * it from @Before. Before the real start, CONFIG is put on the config server with the auction
 * server's URL written into it. The helpers poll for a condition, optionally running the paused
 * Robolectric main looper each time. They also count crash events on the event server, and build
 * the Amazon meta_data string that CONFIG embeds.
 */
package app.mediation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.testsuite.bus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import mediation.AuctionServer;
import mediation.ConfigServer;
import mediation.EventServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK starts once in a process, so the mediation tests share one start against local servers. The first start asks
 * for an app id the config server doesn't know; the fixture keeps what that gave and what opening the test suite then
 * gave, then starts with its own app id, with auto-requesting off but where an ad unit turns it on.
 */
final class MediationFixture {
    /**
     * The config server only has a config for this id once start() has put CONFIG under it;
     * "unknown-app" never gets one.
     */
    static final String APP_ID = "app-14";
    /** AUCTION_URL stands for the auction server's URL. */
    static final String CONFIG = """
        {"sdk_configuration": {"events": {"enabled": true, "disabled_events": [23]},
                               "interstitial": {"auto_request_backoff": [1]}},
         "networks": [{"name": "vungle", "settings": {"app_id": "v-1"}}, {"name": "admob"},
                      {"name": "adcolony", "settings": {"app_id": "ac-1"}}, {"name": "meta"},
                      {"name": "chartboost", "settings": {"app_id": "cb-1", "app_signature": "cb-sig"}},
                      {"name": "ogury", "settings": {"asset_key": "og-1"}},
                      {"name": "applovin", "settings": {"sdk_key": "al-1"}}, {"name": "inmobi", "settings": {"account_id": "im-1"}},
                      {"name": "mintegral", "settings": {"app_id": "mb-1", "app_key": "mb-key"}}, {"name": "mytarget"},
                      {"name": "unityads", "settings": {"game_id": "u-1"}},
                      {"name": "gam"},
                      {"name": "amazon", "settings": {"meta_data": "%s"}},
                      {"name": "pangle", "settings": {"app_id": "pg-1"}},
                      {"name": "ironsource", "settings": {"app_id": "is-1"}},
                      {"name": "verve", "settings": {"app_token": "vv-1"}},
                      {"name": "hyprmx", "settings": {"distributor_id": "hx-1"}}, {"name": "other_network"}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "networks": [{"name": "vungle", "instance_id": "v-home"}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "networks": [{"name": "admob", "instance_id": "a-level"}]}]},
           {"id": 31, "name": "exchange_fill", "ad_type": "rewarded",
            "ad_units": [{"id": 311, "auction_url": "AUCTION_URL"}]},
           {"id": 32, "name": "nobody_bids", "ad_type": "interstitial",
            "ad_units": [{"id": 321, "auction_url": "AUCTION_URL"}]},
           {"id": 33, "name": "capped", "ad_type": "interstitial", "capping": [{"impressions": 1, "interval": 3600}],
            "ad_units": [{"id": 331, "auction_url": "AUCTION_URL"}]},
           {"id": 34, "name": "unit_capped", "ad_type": "interstitial",
            "ad_units": [{"id": 341, "auction_url": "AUCTION_URL", "capping": [{"impressions": 1, "interval": 3600}]}]},
           {"id": 35, "name": "cooldown", "ad_type": "interstitial",
            "ad_units": [{"id": 351, "auction_url": "AUCTION_URL", "configuration": {"fill_cooldown_time": 60}}]},
           {"id": 36, "name": "auto_request", "ad_type": "interstitial",
            "ad_units": [{"id": 361, "auction_url": "AUCTION_URL", "configuration": {"auto_requesting_enabled": true}}]},
           {"id": 37, "name": "no_ad_unit", "ad_type": "interstitial"},
           {"id": 41, "name": "waterfall", "ad_type": "interstitial",
            "ad_units": [{"id": 411, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "meta", "instance_id": "m-41", "fetch_timeout": 300},
                                       {"name": "chartboost", "instance_id": "cb-41", "pricing_value": 1.2}]}]},
           {"id": 42, "name": "exchange_fallback", "ad_type": "interstitial",
            "ad_units": [{"id": 421, "auction_url": "AUCTION_URL", "fallback_mode": "exchange_then_mediation",
                          "networks": [{"name": "chartboost", "instance_id": "cb-42", "pricing_value": 1.0}]}]},
           {"id": 51, "name": "show", "ad_type": "interstitial",
            "ad_units": [{"id": 511, "auction_url": "AUCTION_URL", "configuration": {"auto_requesting_enabled": true},
                          "networks": [{"name": "chartboost", "instance_id": "cb-51", "pricing_value": 1.0}]}]},
           {"id": 52, "name": "show_rewarded", "ad_type": "rewarded",
            "ad_units": [{"id": 521, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "chartboost", "instance_id": "cb-52", "pricing_value": 1.0}]}]},
           {"id": 53, "name": "show_click", "ad_type": "interstitial",
            "ad_units": [{"id": 531, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "chartboost", "instance_id": "cb-53", "pricing_value": 1.0}]}]},
           {"id": 54, "name": "show_twice", "ad_type": "interstitial",
            "ad_units": [{"id": 541, "networks": [{"name": "chartboost", "instance_id": "cb-54"}]}]},
           {"id": 55, "name": "show_metadata", "ad_type": "rewarded",
            "ad_units": [{"id": 551, "networks": [{"name": "chartboost", "instance_id": "cb-55"}]}]},
           {"id": 61, "name": "banner", "ad_type": "banner",
            "ad_units": [{"id": 611, "networks": [{"name": "vungle", "instance_id": "v-61"}]}]},
           {"id": 62, "name": "banner_in_view", "ad_type": "banner",
            "ad_units": [{"id": 621, "networks": [{"name": "vungle", "instance_id": "v-62"}]}]},
           {"id": 63, "name": "banner_refresh", "ad_type": "banner",
            "ad_units": [{"id": 631, "configuration": {"refresh_interval": 1},
                          "networks": [{"name": "vungle", "instance_id": "v-63"}]}]},
           {"id": 901, "name": "adcolony_banner", "ad_type": "banner",
            "ad_units": [{"id": 9011, "networks": [{"name": "adcolony", "instance_id": "ac-banner"}]}]},
           {"id": 902, "name": "vungle_banner", "ad_type": "banner",
            "ad_units": [{"id": 9021, "networks": [{"name": "vungle", "instance_id": "v-banner"}]}]},
           {"id": 903, "name": "meta_banner", "ad_type": "banner",
            "ad_units": [{"id": 9031, "networks": [{"name": "meta", "instance_id": "m-banner"}]}]},
           {"id": 904, "name": "ogury_banner", "ad_type": "banner",
            "ad_units": [{"id": 9041, "networks": [{"name": "ogury", "instance_id": "og-banner"}]}]},
           {"id": 905, "name": "admob_banner", "ad_type": "banner",
            "ad_units": [{"id": 9051, "networks": [{"name": "admob", "instance_id": "adm-banner"}]}]},
           {"id": 906, "name": "gam_banner", "ad_type": "banner",
            "ad_units": [{"id": 9061, "networks": [{"name": "gam", "instance_id": "gam-banner"}]}]},
           {"id": 907, "name": "amazon_banner", "ad_type": "banner",
            "ad_units": [{"id": 9071, "networks": [{"name": "amazon", "instance_id": "amz-banner"}]}]},
           {"id": 908, "name": "pangle_banner", "ad_type": "banner",
            "ad_units": [{"id": 9081, "networks": [{"name": "pangle", "instance_id": "pg-banner"}]}]},
           {"id": 909, "name": "ironsource_banner", "ad_type": "banner",
            "ad_units": [{"id": 9091, "networks": [{"name": "ironsource", "instance_id": "is-banner"}]}]},
           {"id": 910, "name": "verve_banner", "ad_type": "banner",
            "ad_units": [{"id": 9101, "networks": [{"name": "verve", "instance_id": "vv-banner"}]}]},
           {"id": 911, "name": "hyprmx_banner", "ad_type": "banner",
            "ad_units": [{"id": 9111, "networks": [{"name": "hyprmx", "instance_id": "hx-banner"}]}]},
           {"id": 912, "name": "applovin_banner", "ad_type": "banner",
            "ad_units": [{"id": 9121, "networks": [{"name": "applovin", "instance_id": "al-banner"}]}]},
           {"id": 914, "name": "unityads_banner", "ad_type": "banner",
            "ad_units": [{"id": 9141, "networks": [{"name": "unityads", "instance_id": "u-banner"}]}]},
           {"id": 64, "name": "exchange_banner", "ad_type": "banner", "ad_units": [{"id": 641, "auction_url": "AUCTION_URL"}]},
           {"id": 71, "name": "admob_show", "ad_type": "interstitial",
            "ad_units": [{"id": 711, "networks": [{"name": "admob", "instance_id": "adm-71"}]}]},
           {"id": 72, "name": "gam_show", "ad_type": "rewarded",
            "ad_units": [{"id": 721, "networks": [{"name": "gam", "instance_id": "gam-72"}]}]},
           {"id": 73, "name": "amazon_show", "ad_type": "interstitial",
            "ad_units": [{"id": 731, "networks": [{"name": "amazon", "instance_id": "amz-73"}]}]},
           {"id": 74, "name": "pangle_show", "ad_type": "interstitial",
            "ad_units": [{"id": 741, "networks": [{"name": "pangle", "instance_id": "pg-74"}]}]},
           {"id": 75, "name": "ironsource_show", "ad_type": "rewarded",
            "ad_units": [{"id": 751, "networks": [{"name": "ironsource", "instance_id": "is-75"}]}]},
           {"id": 76, "name": "verve_show", "ad_type": "interstitial",
            "ad_units": [{"id": 761, "networks": [{"name": "verve", "instance_id": "vv-76"}]}]},
           {"id": 77, "name": "hyprmx_show", "ad_type": "rewarded",
            "ad_units": [{"id": 771, "networks": [{"name": "hyprmx", "instance_id": "hx-77"}]}]},
           {"id": 81, "name": "suite_interstitial", "ad_type": "interstitial",
            "ad_units": [{"id": 811, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "chartboost", "instance_id": "cb-81", "pricing_value": 1.5}]}]},
           {"id": 82, "name": "suite_banner", "ad_type": "banner",
            "ad_units": [{"id": 821, "auction_url": "AUCTION_URL", "networks": [{"name": "vungle", "instance_id": "v-82"}]}]},
           {"id": 91, "name": "inmobi_bid", "ad_type": "interstitial",
            "ad_units": [{"id": 911, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "inmobi", "instance_id": "1101", "type": "programmatic",
                                        "instance_data": {"pricing_value": 2.0}}]}]},
           {"id": 92, "name": "inmobi_bid_rewarded", "ad_type": "rewarded",
            "ad_units": [{"id": 921, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "inmobi", "instance_id": "1102", "type": "programmatic",
                                        "instance_data": {"pricing_value": 2.0}}]}]},
           {"id": 93, "name": "inmobi_bid_banner", "ad_type": "banner",
            "ad_units": [{"id": 931, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "inmobi", "instance_id": "1103", "type": "programmatic",
                                        "instance_data": {"pricing_value": 2.0}}]}]},
           {"id": 94, "name": "mintegral_bid", "ad_type": "interstitial",
            "ad_units": [{"id": 941, "auction_url": "AUCTION_URL",
                          "networks": [{"name": "mintegral", "instance_id": "mb-bid", "type": "programmatic",
                                        "instance_data": {"pricing_value": 2.0}}]}]},
           {"id": 95, "name": "vungle_bid_banner", "ad_type": "banner",
            "ad_units": [{"id": 951, "auction_url": "AUCTION_URL", "configuration": {"refresh_interval": 1},
                          "networks": [{"name": "vungle", "instance_id": "v-95", "type": "programmatic",
                                        "instance_data": {"pricing_value": 2.0}}]}]}],
         "ad_transparency_configuration": {"metadata": {"chartboost": ["rewarded"]}},
         "test_suite_popup_enabled": false}
        """.formatted(apsPricePoints("{\"pp-known\": 2.5}"));

    /**
     * The three servers are created by start(); configServer being non-null is what marks the
     * fixture as started.
     */
    static ConfigServer configServer;
    static EventServer eventServer;
    static AuctionServer auctionServer;
    /**
     * Read once the first start reached FAILED.
     */
    static FairBidState.State unknownAppIdState;
    /**
     * A copy taken at that moment, since the event server's list keeps growing afterwards.
     */
    static List<String> unknownAppIdEvents;
    /** What opening the test suite gave while the SDK was not started: the activity it started, and its toast. */
    static Intent openedBeforeStart;
    static CharSequence toastBeforeStart;
    /** Whether a crash in the SDK's code after the failed start (reason BEFORE_START) was saved to the app's files. */
    static boolean crashSavedBeforeStart;
    /** Whether the test suite's screens were told (message 6) that the placements of the start are in. */
    static volatile boolean placementsReady;
    /**
     * Used both to throw the crash and to count its events later, so the two always match.
     */
    static final String BEFORE_START = "crash before the start";

    private MediationFixture() {
    }

    /**
     * The null check and synchronized together mean the first caller sets everything up while the
     * others wait, then return at once.
     */
    static synchronized void start() throws Exception {
        if (configServer != null) {
            return;
        }
        configServer = new ConfigServer();
        eventServer = new EventServer();
        auctionServer = new AuctionServer();
        // Both endpoints are set before the first FairBid.start call, so both starts use the local
        // servers.
        System.setProperty("fairbid.config.endpoint", configServer.url());
        System.setProperty("fairbid.events.endpoint", eventServer.url());
        // A fully created activity hosts both starts and the test-suite call.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidState state = ServiceLocator.Companion.getInstance().getFairBidState();

        // The config server has no config for this id; the tests expect a 404 in the
        // SDK_START_FAIL event.
        FairBid.start("unknown-app", host);
        // Waits for both the FAILED state and the arrival of the fail event, so the snapshot below
        // holds that event.
        await(() -> state.getState() == FairBidState.State.FAILED && eventServer.names().contains("SDK_START_FAIL"));
        unknownAppIdState = state.getState();
        unknownAppIdEvents = List.copyOf(eventServer.names());
        // Opened while the SDK has not started: whatever activity it started, and the latest
        // toast, are kept for tests.
        FairBid.showTestSuite(host);
        openedBeforeStart = shadowOf(host).getNextStartedActivity();
        toastBeforeStart = ShadowToast.getTextOfLatestToast();
        // Thrown after the failed start, so that its report file can be checked next, and its
        // sending checked once the SDK has started.
        crash(BEFORE_START);
        crashSavedBeforeStart =
                ServiceLocator.Companion.getInstance().getAnalyticsReporter().crashReportUtils.getReportFile().exists();

        // Puts CONFIG under APP_ID with every auction_url value replaced by the auction server's
        // URL.
        configServer.put(APP_ID, new JSONObject(CONFIG.replace("AUCTION_URL", auctionServer.url())));
        // Registered before the second start, so message 6 sent during that start is not missed.
        EventBus.registerReceiver(6, message -> placementsReady = true);
        // Auto-requesting is turned off on the options the start returns. Ad units whose
        // configuration sets auto_requesting_enabled true, such as 361 and 511, turn it back on.
        FairBid.start(APP_ID, host).getAutoRequestingEnabled().set(false);
        // Waits until the state is started and both start events have reached the event server.
        await(() -> state.isStarted() && eventServer.names().containsAll(List.of("SDK_START", "MEDIATION_START")));
        // The starts that networks post to the main thread run before this test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the default handler an uncaught exception with {@code reason}, thrown here in the SDK's package. */
    static void crash(String reason) {
        // Calls the default handler directly on the current thread, so the exception reaches the
        // crash reporting without ending the test's thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(reason));
    }

    /** How many crash events with {@code reason} the event server has. */
    static long crashes(String reason) {
        // Matches event name UNCAUGHT_EXCEPTION and the reason under custom_parameters, with
        // reason first in equals.
        return eventServer.events.stream().filter(e -> e.optString("event_name").equals("UNCAUGHT_EXCEPTION")
                && reason.equals(e.optJSONObject("custom_parameters").optString("exception_reason"))).count();
    }

    /** Amazon's price points as the config's meta_data carries them: Base64 of the gzipped JSON map. */
    static String apsPricePoints(String json) {
        // The gzip stream closes at the end of the try, which writes the gzip trailer before
        // toByteArray reads the bytes below.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write to an in-memory stream is still declared to throw IOException, so it is
            // rethrown unchecked to keep callers' signatures plain.
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(gzipped.toByteArray());
    }

    /** As {@link #await}, running what was posted to the paused main thread meanwhile. */
    static void awaitIdling(BooleanSupplier condition) throws InterruptedException {
        // Each poll first runs everything posted to the main looper, since Robolectric keeps it
        // paused and posted work runs only when idled.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. The final assert checks once more, so a
        // condition that turns true just at the deadline still passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
