/*
 * Drives the mediation SDK inside Robolectric against three local servers. The config text, with
 * its encoded price points filled in and every auction URL replaced, goes to the config server.
 * System properties then point the SDK at the config and event servers before FairBid.start. The
 * test thread polls until the SDK reports started, then requests, shows and destroys ads. Most
 * waits use idleUntil, which advances the main looper and sleeps in turn, because adapters and
 * views post work to the main thread. Listener keeps the callbacks in a thread-safe list those
 * waits read. The remaining helpers turn views into printed lines.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.mediation.PlacementRequestResult;
import app.mediation.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity;

import mediation.AuctionServer;
import mediation.ConfigServer;
import mediation.EventServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A host app of the mediation SDK: it runs the config, event and auction servers locally, gives the config server its
 * config and the auction server the exchange's bid, points the SDK at them, and its activity starts the SDK with the
 * app id; then it requests its placements' ads (the waterfall fills one, the exchange the other) and one of a placement
 * the config lacks. Its listeners print what they are told as it shows the two fills and a banner in its activity, and
 * a placement without a fill; it prints the tracking calls the auction server had and where the banner sits, then
 * destroys the banner. It dismisses the test suite's popup the start offers, and at the end opens the test suite and
 * walks its screens. Run: mvn -q test -Dtest=MediationExample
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
                      {"name": "mytarget"}, {"name": "unityads", "settings": {"game_id": "unity-game"}},
                      {"name": "gam"},
                      {"name": "amazon", "settings": {"meta_data": "%s"}},
                      {"name": "pangle", "settings": {"app_id": "pangle-app"}},
                      {"name": "ironsource", "settings": {"app_id": "ironsource-app-key"}},
                      {"name": "verve", "settings": {"app_token": "verve-app-token"}},
                      {"name": "hyprmx", "settings": {"distributor_id": "hyprmx-distributor"}}],
         "placements": [
           {"id": 1, "name": "home", "ad_type": "interstitial",
            "ad_units": [{"id": 11, "name": "home-unit", "auction_url": "AUCTION_URL",
                          "networks": [{"name": "chartboost", "instance_id": "cb-home", "pricing_value": 1.2}]}]},
           {"id": 2, "name": "level_end", "ad_type": "rewarded",
            "ad_units": [{"id": 21, "name": "level-unit", "auction_url": "AUCTION_URL",
                          "networks": [{"name": "admob", "instance_id": "a-level"}]}]},
           {"id": 3, "name": "footer", "ad_type": "banner",
            "ad_units": [{"id": 31, "name": "footer-unit", "auction_url": "AUCTION_URL", "configuration": {"refresh_interval": 30},
                          "networks": [{"name": "vungle", "instance_id": "v-footer"}]}]}]}
        """;

    /** Amazon's price points (encoded price point to price) as the config carries them: Base64 of the gzipped JSON. */
    private static String apsPricePoints(String json) throws Exception {
        // The gzip stream is closed by try-with-resources before toByteArray, which writes its
        // trailer; reading the buffer inside the block would give a truncated stream.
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
        AuctionServer auctionServer = new AuctionServer();
        // formatted fills the config's only %s, the amazon meta_data, before the auction URL is
        // substituted. In this order a % inside the URL is never read as a format specifier.
        // replace then swaps all three AUCTION_URL occurrences.
        configServer.put("example-app", new JSONObject(CONFIG.formatted(apsPricePoints("{\"aps-price-1\": 1.25}")).replace("AUCTION_URL", auctionServer.url())));
        // The exchange bids for the rewarded placement's ad unit.
        auctionServer.putExchangeBid(21, 1.8, "<exchange ad for level_end>");
        // Both endpoints must be set before FairBid.start below, so the SDK fetches its config and
        // sends its events to the local servers.
        System.setProperty("fairbid.config.endpoint", configServer.url());
        System.setProperty("fairbid.events.endpoint", eventServer.url());

        // setup takes the activity through create, start and resume, so it can serve as the host
        // for start and for the views added later.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.start("example-app", host);

        ServiceLocator sdk = ServiceLocator.Companion.getInstance();
        // The loop has no limit: it spins forever unless the SDK reports started and the event
        // server has both SDK_START and MEDIATION_START.
        while (!sdk.getFairBidState().isStarted() || !eventServer.names().containsAll(List.of("SDK_START", "MEDIATION_START"))) {
            Thread.sleep(20);
        }
        // Some networks start on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first lets main-thread network starts finish before the state is
        // printed.
        System.out.println("started: " + sdk.getFairBidState().isStarted());
        // The config leaves the test suite's popup on, and some networks have issues: the SDK offers the test suite.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // idleUntil gives up silently after 500 rounds, roughly 10 s of real time and 10 s of
        // looper time. If no dialog appeared by then, this is null and the next line throws
        // NullPointerException.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("popup: " + shadowOf(popup).getTitle() + " - " + shadowOf(popup).getMessage());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With this config it prints placements 1 home interstitial, 2 level_end rewarded and 3
        // footer banner, in whatever order the handler's map yields.
        for (Placement placement : sdk.getPlacementsHandler().getPlacements().values()) {
            System.out.println("placement " + placement.getId() + " " + placement.getName() + " " + placement.getAdType());
        }
        // Keeps only the adapters the pool still returns when looked up by canonical name with
        // true. The others are reported from startFailures on the next line, keyed by network with
        // its reason.
        sdk.getAdapterPool().allAdapters().stream().filter(adapter -> sdk.getAdapterPool().getAdapter(adapter.getCanonicalName(), true) != null)
                .forEach(adapter -> System.out.println("network started: " + adapter.getCanonicalName() + " (SDK "
                        + adapter.getMarketingVersionSafely() + ")"));
        sdk.getAdapterPool().startFailures.forEach((network, reason) -> System.out.println("network not started: " + network + " (" + reason + ")"));

        PlacementsHandler placements = sdk.getPlacementsHandler();
        // done blocks until each request future completes while running main-thread posts. The
        // three requests therefore finish one after another, and their results are printed in this
        // order.
        print("home (interstitial)", done(placements.requestAd(new MediationRequest(AdType.INTERSTITIAL, 1))));
        print("level_end (rewarded)", done(placements.requestAd(new MediationRequest(AdType.REWARDED, 2))));
        // Id 99 is in no placement of CONFIG, which print reports through its DUMMY_PLACEMENT
        // branch.
        print("placement 99, which the config lacks",
                done(placements.requestAd(new MediationRequest(AdType.INTERSTITIAL, 99))));

        // The listener is registered for all three ad types before any show, so no show or hide
        // callback is missed.
        Listener listener = new Listener();
        Interstitial.setInterstitialListener(listener);
        Rewarded.setRewardedListener(listener);
        Banner.setBannerListener(listener);
        placements.showAd(AdType.INTERSTITIAL, 1, null);
        placements.showAd(AdType.REWARDED, 2, new ShowOptions().setCustomParameters(Map.of("level", "3")));
        // Waits until both full-screen ads were hidden and the rewarded one reported completion
        // with userRewarded true.
        idleUntil(() -> listener.calls.containsAll(List.of("hide 1", "hide 2", "completion 2 true")));
        System.out.println("impression data of home: " + Interstitial.getImpressionData("1"));
        // The auction server's tracking calls arrive apart from the listener's callbacks, so they
        // are waited for separately.
        idleUntil(() -> auctionServer.trackingCalls("completion") > 0);
        System.out.println("tracking calls on the auction server: impression " + auctionServer.trackingCalls("impression")
                + ", click " + auctionServer.trackingCalls("click") + ", completion " + auctionServer.trackingCalls("completion"));

        sdk.getAdRequestManager().showBanner(host, new MediationRequest(AdType.BANNER, 3));
        idleUntil(() -> listener.calls.contains("show 3"));
        ViewGroup content = host.findViewById(android.R.id.content);
        // Takes the content view's last child on the assumption that the banner was the most
        // recent view added to it.
        View banner = content.getChildAt(content.getChildCount() - 1);
        System.out.println("the banner sits in the view tree: " + where(banner));
        Banner.destroy("3");
        // Idling lets the removal posted by destroy run before the parent is checked; a null
        // parent means the banner left the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after Banner.destroy the banner is in the view tree: " + (banner.getParent() != null));

        // Placement 99 got no fill above, so this show should end in onShowFailure for 99.
        placements.showAd(AdType.INTERSTITIAL, 99, null);
        idleUntil(() -> listener.calls.contains("showFailure 99"));

        walkTheTestSuite(host);

        // Gives late events time to reach the event server before its names are printed and the
        // servers are stopped.
        Thread.sleep(500);
        System.out.println("events received: " + eventServer.names());
        configServer.stop();
        eventServer.stop();
        auctionServer.stop();
    }

    /** Opens the test suite as the host would and goes through its screens, printing what each shows. */
    private static void walkTheTestSuite(Activity host) throws InterruptedException {
        FairBid.showTestSuite(host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // Robolectric does not launch the activity itself: getNextStartedActivity returns the
        // Intent the SDK started, and building TestSuiteActivity from it creates the suite with
        // that Intent's extras.
        Activity suite = Robolectric.buildActivity(TestSuiteActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("test suite opened (" + opened.getStringExtra("opening_method") + "): " + text(suite, R.id.sdk_version)
                + ", " + text(suite, R.id.app_id));

        suite.findViewById(R.id.TestSuite_StatusFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView networks = suite.findViewById(R.id.TestSuite_NetworkList);
        // Waits until the network list has more than one row, meaning its rows have loaded.
        idleUntil(() -> networks.getAdapter().getCount() > 1);
        System.out.println("network list:" + rows(networks));
        // The row is found by the first-line text that firstLines collects; if no row matches,
        // indexOf gives -1 and that is passed on as the position.
        networks.performItemClick(null, firstLines(networks).indexOf("Chartboost"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("network " + text(suite, R.id.TestSuite_Network_TitleLabel) + ":"
                + rows(suite.findViewById(R.id.TestSuite_Network_StatusInfoList)));
        // Two back presses undo the two screens opened above, the network details and then the
        // network list.
        suite.onBackPressed();
        suite.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        suite.findViewById(R.id.TestSuite_Placements).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView placementList = suite.findViewById(R.id.placements_list);
        System.out.println("placements:" + rows(placementList));
        // If the search matches substrings, "o" keeps home and footer but not level_end, and the
        // next search should leave the list empty.
        search(suite, "o");
        System.out.println("placements matching \"o\":" + rows(placementList));
        search(suite, "nothing-like-it");
        System.out.println("placements matching \"nothing-like-it\":" + rows(placementList));

        search(suite, "home");
        // After searching "home" the filtered list's first row, position 0, is the home placement.
        placementList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        suite.findViewById(R.id.request_button).performClick();
        // A visible auction summary signals that the request from the details screen has finished.
        idleUntil(() -> suite.findViewById(R.id.auction_summary).getVisibility() == View.VISIBLE);
        System.out.println("home, requested from its details:" + statuses(suite)
                + rows(suite.findViewById(R.id.instances_within_placement_info_list)));
        System.out.println("  winner card: " + text(suite, R.id.auction_summary_title) + ", " + text(suite, R.id.auction_summary_instance_id)
                + ", " + text(suite, R.id.auction_summary_payout));
        suite.findViewById(R.id.show_button).performClick();
        // The request button is enabled again only after the shown ad has closed, so this waits
        // out the whole show.
        idleUntil(() -> suite.findViewById(R.id.request_button).isEnabled());
        System.out.println("home, shown from its details and closed: Request enabled again, statuses cleared:" + statuses(suite));
        suite.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        search(suite, "footer");
        ((ListView) suite.findViewById(R.id.placements_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        suite.findViewById(R.id.show_button).performClick();
        // The destroy button becomes enabled once the banner shows, which is the signal that it is
        // in the view tree.
        idleUntil(() -> suite.findViewById(R.id.destroy_button).isEnabled());
        ViewGroup content = suite.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        System.out.println("footer, shown from its details: " + where(banner));
        suite.findViewById(R.id.destroy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("footer, destroyed from its details: the banner is in the view tree: " + (banner.getParent() != null));
    }

    /** Types into the placements' search box and waits out its pause before it searches. */
    private static void search(Activity suite, String text) throws InterruptedException {
        ((EditText) suite.findViewById(R.id.placement_name_search)).setText(text);
        // 15 rounds of 50 ms real sleep and 100 ms of looper time give 750 ms real and 1500 ms
        // looper time, covering any search delay up to that length.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The placement details' three request rows, as shown. */
    private static String statuses(Activity suite) {
        StringBuilder shown = new StringBuilder();
        // Each id names a status label; its row is the label's parent.
        for (int row : new int[] {R.id.waterfall_status_label, R.id.auction_status_label, R.id.programmatic_status_label}) {
            View label = suite.findViewById(row);
            // Visibility is read from the parent row, so the label's own text can be present while
            // the row is hidden.
            boolean visible = ((View) label.getParent()).getVisibility() == View.VISIBLE;
            shown.append(" [").append(((TextView) label).getText()).append(visible ? ": shown" : ": hidden").append(']');
        }
        return shown.toString();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> firstLines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call builds a fresh row view, because convertView is null.
            TextView first = list.getAdapter().getView(i, null, list).findViewById(R.id.text_first_line);
            // A row without a first-line view still adds "", so list positions and indexes stay
            // aligned for indexOf.
            lines.add(first != null ? first.getText().toString() : "");
        }
        return lines;
    }

    /** Each row of the list on a line of its own: its texts, and a row's button. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collectTexts(row, texts);
            // Newlines inside a text become "; ", so each row stays on one printed line.
            rows.append("\n  ").append(String.join(" | ", texts).replace("\n", "; "));
        }
        return rows.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        // Button extends TextView, so it must be tested first. Buttons are printed in brackets
        // whatever their visibility, while plain text views must be visible and non-empty.
        if (view instanceof Button button) {
            texts.add("[" + button.getText() + "]");
        } else if (view instanceof TextView text && view.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
            texts.add(text.getText().toString());
        } else if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs what was posted to the host's main thread until the condition holds. */
    /** The request's result, running what the networks post to the main thread meanwhile. */
    private static <T> T done(Future<T> request) throws Exception {
        // The future's get would not wait alone, because completion may depend on posts that run
        // only when the main looper is idled.
        idleUntil(request::isDone);
        return request.get();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Stops after 500 rounds without reporting it, so callers must check the state themselves.
        // Each round advances the looper 20 ms to run main-thread posts and sleeps 20 ms so
        // background threads progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The view and its parents up to the window's root. */
    private static String where(View view) {
        StringBuilder path = new StringBuilder(view.getClass().getSimpleName());
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams params) {
            // Only the exact gravity BOTTOM | CENTER_HORIZONTAL prints as bottom, centred; any
            // other value prints as its number.
            path.append(params.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL) ? " (bottom, centred)" : " (gravity " + params.gravity + ")");
        }
        if (view instanceof ViewGroup group && group.getChildCount() > 0) {
            // A view group with children is prefixed with its first child's class, so a
            // container's content is named too.
            path.insert(0, group.getChildAt(0).getClass().getSimpleName() + " in ");
        }
        // Climbs parents while they are Views, stopping at the window's root object, which is a
        // ViewParent but not a View.
        for (ViewParent parent = view.getParent(); parent instanceof View parentView; parent = parent.getParent()) {
            path.append(" in ").append(parentView.getClass().getSimpleName());
            if (parentView.getId() == android.R.id.content) {
                path.append(" (the activity's content)");
            }
        }
        return path.toString();
    }

    /** The host's listener: prints each call and keeps it. */
    private static final class Listener implements InterstitialListener, RewardedListener, BannerListener {
        /**
         * Callbacks can arrive on threads other than the one polling with contains and
         * containsAll; a copy-on-write list lets both proceed without locking.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        private void call(String call) {
            calls.add(call);
            System.out.println("listener: " + call);
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            call("show " + placementId);
        }

        @Override
        public void onClick(String placementId) {
            call("click " + placementId);
        }

        @Override
        public void onHide(String placementId) {
            call("hide " + placementId);
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            call("showFailure " + placementId);
        }

        @Override
        public void onCompletion(String placementId, boolean userRewarded) {
            call("completion " + placementId + " " + userRewarded);
        }

        /**
         * Availability and request-start callbacks are not recorded, so no wait can depend on
         * them.
         */
        @Override
        public void onAvailable(String placementId) {
        }

        @Override
        public void onUnavailable(String placementId) {
        }

        @Override
        public void onRequestStart(String placementId) {
        }

        @Override
        public void onLoad(String placementId) {
            call("load " + placementId);
        }

        @Override
        public void onError(String placementId, BannerError error) {
            call("error " + placementId + ": " + error.getErrorMessage());
        }
    }

    private static void print(String what, PlacementRequestResult result) {
        // winner may be null when there is no fill; it is read only in the fill branch.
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
