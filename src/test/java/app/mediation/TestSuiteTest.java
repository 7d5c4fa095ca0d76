/*
 * Drives the SDK's test suite screens under Robolectric. open() starts the fixture, builds a plain
 * host activity and calls FairBid.showTestSuite on it. It then builds TestSuiteActivity from the
 * intent that call started and idles the main looper, so the first fragment is attached. Tests
 * click views found by id, then read state back through screen(), text(), list() and the row
 * helpers, which bind adapter rows with getView rather than looking at drawn views. Asynchronous
 * work is waited out with awaitScreen, which advances the main looper's clock on each poll;
 * search() waits out the search box's delay in the same way.
 */
package app.mediation;

import static app.mediation.MediationFixture.eventServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The test suite, opened as the host opens it, walked through its activity's screens against the started SDK. */
@RunWith(RobolectricTestRunner.class)
public class TestSuiteTest {
    /**
     * A plain activity that stands in as the host; it opens the suite here and the popup in the
     * popup test.
     */
    private Activity host;
    private TestSuiteActivity suite;

    @Before
    public void open() throws Exception {
        MediationFixture.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FairBid.showTestSuite(host);
        // Robolectric only records the intent the host started, so the suite activity is built
        // from that intent by hand on the next line.
        Intent opened = shadowOf(host).getNextStartedActivity();
        suite = Robolectric.buildActivity(TestSuiteActivity.class, opened).setup().get();
        // Runs the main-thread work posted during setup, so the first fragment is in the frame
        // before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTestSuiteOpensOnItsMainMenuAndCloses() {
        // The api value marks an opening through showTestSuite; the popup test expects popup for
        // the other route.
        assertEquals("api", suite.getIntent().getStringExtra("opening_method"));
        assertTrue(screen() instanceof TestSuiteFragment);
        // The version is compared as a literal, so any change of SDK version fails this assertion.
        assertEquals("FairBid SDK version: 3.41.0", text(R.id.sdk_version));
        assertEquals("App ID: " + MediationFixture.APP_ID, text(R.id.app_id));

        suite.findViewById(R.id.TestSuite_Close).performClick();
        assertTrue(suite.isFinishing());
    }

    @Test
    public void openingBeforeTheStartOnlyWarns() {
        // Both values come from the fixture: the test expects nothing opened and this exact
        // warning text.
        assertNull(MediationFixture.openedBeforeStart);
        assertEquals("You need to start the SDK before presenting the Test Suite", MediationFixture.toastBeforeStart);
    }

    @Test
    public void theNetworkListHasARowPerNetworkAndANetworksDetailFetchesAndShowsAnInstanceFromItsRow() throws Exception {
        suite.findViewById(R.id.TestSuite_StatusFrame).performClick();
        int configured = PlacementManagerHolder.INSTANCE.getAdapterStatusRepository().all().size();
        // The list holds one row more than the configured adapters; firstLines reads that extra
        // section row as plain text.
        awaitScreen(() -> list(R.id.TestSuite_NetworkList).getCount() == configured + 1);
        List<String> networks = firstLines(list(R.id.TestSuite_NetworkList));
        assertEquals("Integrated successfully", secondLine(list(R.id.TestSuite_NetworkList), "AppLovin"));
        // Several problems share one second line, each starting with a bullet and separated by a
        // newline.
        assertEquals("⦿ Missing activities in the manifest\n⦿ Missing permissions in the manifest",
                secondLine(list(R.id.TestSuite_NetworkList), "Chartboost"));
        ImageView icon = row(list(R.id.TestSuite_NetworkList), "AppLovin").findViewById(R.id.primary_icon);
        // getCreatedFromResId shows the row's icon was loaded from that network's drawable
        // resource.
        assertEquals(R.drawable.fb_ic_network_applovin, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((ListView) suite.findViewById(R.id.TestSuite_NetworkList)).performItemClick(null, networks.indexOf("Chartboost"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chartboost", text(R.id.TestSuite_Network_TitleLabel));
        View row = row(list(R.id.TestSuite_Network_StatusInfoList), "cb-81");
        Button toggle = row.findViewById(R.id.toggle_button);
        // The first click requests the instance; the label turning to Show means it filled.
        toggle.performClick();
        awaitScreen(() -> toggle.getText().toString().equals("Show"));
        assertEquals("INTERSTITIAL - FILL", ((TextView) row.findViewById(R.id.text_second_line)).getText().toString());
        // The second click shows the fill; the label goes back to Request, and the show from the
        // network screen is reported as an event.
        toggle.performClick();
        awaitScreen(() -> toggle.getText().toString().equals("Request")
                && eventServer.names().contains("TEST_SUITE_SHOW_FROM_NETWORK_SCREEN"));

        // Back returns from the network detail to the network list, where another network's row
        // can be opened.
        suite.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof NetworkListFragment);
        ((ListView) suite.findViewById(R.id.TestSuite_NetworkList)).performItemClick(null, networks.indexOf("AdMob"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App ID: ca-app-pub-0000000000000000~0000000000",
                secondLine(list(R.id.TestSuite_Network_StatusInfoList), "Credentials found"));
    }

    @Test
    public void aBiddingInstanceRequestedFromItsNetworksDetailIsAuctionedForItsPlacement() throws Exception {
        suite.findViewById(R.id.TestSuite_StatusFrame).performClick();
        int configured = PlacementManagerHolder.INSTANCE.getAdapterStatusRepository().all().size();
        awaitScreen(() -> list(R.id.TestSuite_NetworkList).getCount() == configured + 1);
        List<String> networks = firstLines(list(R.id.TestSuite_NetworkList));
        ((ListView) suite.findViewById(R.id.TestSuite_NetworkList)).performItemClick(null, networks.indexOf("InMobi"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking the toggle on the row for instance 1101 starts an auction for that instance.
        row(list(R.id.TestSuite_Network_StatusInfoList), "1101").findViewById(R.id.toggle_button).performClick();
        // A test suite auction carries the test suite's fixed session id.
        Predicate<JSONObject> suiteAuction = e -> e.optString("event_name").equals("AUCTION_REQUEST")
                && e.optJSONObject("request").optString("session_id").equals("00000000");
        awaitScreen(() -> eventServer.events.stream().anyMatch(suiteAuction));
        JSONObject auction = eventServer.events.stream().filter(suiteAuction).findFirst().orElseThrow();
        // The auction must be for placement 91, the placement that holds the requested instance.
        assertEquals(91, auction.getJSONObject("request").getInt("placement_id"));
    }

    @Test
    public void thePlacementsAreListedByNameAndASearchThatMatchesNothingEmptiesTheList() throws Exception {
        suite.findViewById(R.id.TestSuite_Placements).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = placementNames();
        List<String> sorted = new ArrayList<>(names);
        // Names are compared with a copy sorted ignoring case, so the list has to already be in
        // that order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        // One row for each placement the handler holds.
        assertEquals(ServiceLocator.Companion.getInstance().getPlacementsHandler().getPlacements().size(), names.size());

        // A search leaves only the matching names, still in sorted order; a search with no match
        // leaves an empty list.
        search("suite");
        assertEquals(List.of("suite_banner", "suite_interstitial"), placementNames());
        search("nothing-like-it");
        assertEquals(List.of(), placementNames());
    }

    @Test
    public void aFullScreenPlacementsDetailsShowTheRequestsStatusesAndWinnerThenItsShow() throws Exception {
        openPlacement("suite_interstitial");
        assertTrue(screen() instanceof FullScreenPlacementDetails);
        // Its view made again, as on the way back from another screen.
        Fragment details = (Fragment) screen();
        // Detaching and attaching rebuilds the fragment's view, so the clicks below test the
        // wiring of the rebuilt view; commitNow applies each step at once.
        suite.getFragmentManager().beginTransaction().detach(details).commitNow();
        suite.getFragmentManager().beginTransaction().attach(details).commitNow();

        suite.findViewById(R.id.request_button).performClick();
        // The auction summary becomes visible once the request's result is bound.
        awaitScreen(() -> suite.findViewById(R.id.auction_summary).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, suite.findViewById(R.id.waterfall_status_row).getVisibility());
        ListAdapter instances = list(R.id.instances_within_placement_info_list);
        AdInstance waterfall = (AdInstance) instances.getItem(1);
        assertEquals("cb-81 " + InstanceState.FILL, waterfall.getInstanceId() + " " + waterfall.getStatus());
        // The three labels are joined with separators, so one assertion shows winner, instance and
        // payout together.
        assertEquals("Winner: Chartboost | Instance ID: cb-81 | Net payout: 1.5", text(R.id.auction_summary_title)
                + " | " + text(R.id.auction_summary_instance_id) + " | " + text(R.id.auction_summary_payout));
        assertTrue(suite.findViewById(R.id.show_button).isEnabled());

        suite.findViewById(R.id.show_button).performClick();
        // Once the show is over the request button is enabled again, while show stays disabled and
        // the summary is hidden because the fill has been used.
        awaitScreen(() -> suite.findViewById(R.id.request_button).isEnabled());
        assertFalse(suite.findViewById(R.id.show_button).isEnabled());
        assertEquals(View.GONE, suite.findViewById(R.id.auction_summary).getVisibility());
    }

    @Test
    public void aBannerPlacementsShowPutsItsBannerOnScreenAndDestroyTakesItOff() throws Exception {
        openPlacement("suite_banner");
        // android.R.id.content is the activity's content frame, and the banner is expected as its
        // last child.
        ViewGroup content = suite.findViewById(android.R.id.content);

        suite.findViewById(R.id.show_button).performClick();
        awaitScreen(() -> suite.findViewById(R.id.destroy_button).isEnabled());
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof BannerView);
        assertEquals(View.VISIBLE, suite.findViewById(R.id.fb_banner_placeholder).getVisibility());

        suite.findViewById(R.id.destroy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the last child is no longer a banner, and show can be pressed again.
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof BannerView);
        assertTrue(suite.findViewById(R.id.show_button).isEnabled());
    }

    @Test
    public void thePopupOffersTheTestSuiteUntilItIsDismissedForever() {
        MediationConfig config = ServiceLocator.Companion.getInstance().getMediationConfig();
        // Builds the popup controller directly from the app info, without the host opening the
        // suite.
        TestSuitePopupController popup = new TestSuitePopupController(ServiceLocator.Companion.getInstance().getAppInfo());
        List<Boolean> opened = new ArrayList<>();
        // Records each result the popup reports; the callback is a Kotlin function, so it returns
        // Unit.INSTANCE.
        popup.setPopupResultCallback(result -> {
            opened.add(result);
            return Unit.INSTANCE;
        });
        // The config comes from the service locator, so the finally block turns the popup off
        // again for the tests that follow.
        config.setTestSuitePopupEnabled(true);
        try {
            popup.showPopupIfNeeded(host, config);
            clickPopup(DialogInterface.BUTTON_POSITIVE);
            // The positive button opens the suite with the popup opening method.
            assertEquals("popup", shadowOf(host).getNextStartedActivity().getStringExtra("opening_method"));

            popup.showPopupIfNeeded(host, config);
            // The neutral button dismisses the popup for good and is reported as false.
            AlertDialog dismissedForever = clickPopup(DialogInterface.BUTTON_NEUTRAL);
            popup.showPopupIfNeeded(host, config);
            shadowOf(Looper.getMainLooper()).idle();
            // The third call shows no new dialog, so the latest dialog is still the one dismissed.
            assertSame(dismissedForever, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(List.of(true, false), opened);
        } finally {
            config.setTestSuitePopupEnabled(false);
        }
    }

    /** Waits for the condition, running what the main thread has due, its clock going on 100 ms a turn. */
    private static void awaitScreen(BooleanSupplier condition) throws InterruptedException {
        // Main-thread work only runs when the test idles the looper, so each poll advances the
        // clock 100 ms and runs delayed tasks before checking again.
        MediationFixture.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private AlertDialog clickPopup(int button) {
        // Idles first so the dialog posted by showPopupIfNeeded is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idles after the click so the button's result is handled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void openPlacement(String name) throws Exception {
        suite.findViewById(R.id.TestSuite_Placements).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search(name);
        ((ListView) suite.findViewById(R.id.placements_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the search box and waits out its pause before it searches. */
    private void search(String text) throws InterruptedException {
        ((EditText) suite.findViewById(R.id.placement_name_search)).setText(text);
        // Fifteen turns give about 0.75 s of real time and 1.5 s of looper time, covering a delay
        // counted on either clock up to those amounts.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private List<String> placementNames() {
        // getWrappedAdapter drops the header views, so positions count placements only.
        ListAdapter placements = ((HeaderViewListAdapter) list(R.id.placements_list)).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < placements.getCount(); i++) {
            names.add(((PlacementDetails) placements.getItem(i)).getName());
        }
        return names;
    }

    private Object screen() {
        // The fragment currently in the frame, that is, the screen being shown.
        return suite.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private String text(int id) {
        return ((TextView) suite.findViewById(id)).getText().toString();
    }

    private ListAdapter list(int id) {
        return ((ListView) suite.findViewById(id)).getAdapter();
    }

    /** The first line of each row (a section's header or footer row gives its text). */
    private List<String> firstLines(ListAdapter adapter) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView and parent make getView build a fresh row each time.
            View row = adapter.getView(i, null, null);
            TextView first = row.findViewById(R.id.text_first_line);
            // A row without a first-line view is taken to be a TextView itself; any other row
            // would fail the cast.
            lines.add((first != null ? first : (TextView) row).getText().toString());
        }
        return lines;
    }

    private String secondLine(ListAdapter adapter, String first) {
        return ((TextView) row(adapter, first).findViewById(R.id.text_second_line)).getText().toString();
    }

    /** The row whose first line is [first], as the list binds it. */
    private View row(ListAdapter adapter, String first) {
        // Rows are found by matching first lines, so when two rows share a first line the earlier
        // one is returned.
        return adapter.getView(firstLines(adapter).indexOf(first), null, null);
    }
}
