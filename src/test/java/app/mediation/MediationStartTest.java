/*
 * Checks the SDK start done by MediationFixture. It covers the state and placements after the
 * successful start, and the request and start event the servers saw. It also covers the failed
 * start with an unknown app id, a second start that changes nothing, and crash reports before and
 * after the start. Two tests check how the analytics reporter handles disabled events and a
 * refused send. Every test runs against the same started SDK and the same growing event list.
 * Tests that look only at their own events first take the list's size and then read from that
 * index on.
 */
package app.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fyber.SdkStatus;
import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationStartTest {
    /**
     * The same process-wide instance the fixture started.
     */
    private final ServiceLocator locator = ServiceLocator.Companion.getInstance();

    @Before
    public void start() throws Exception {
        // Runs the fixture's setup only on the first call in the process.
        MediationFixture.start();
    }

    @Test
    public void theHostsStartFetchesTheConfigAndStarts() throws Exception {
        assertTrue(locator.getFairBidState().isStarted());
        assertTrue(SdkStatus.isStarted());
        assertEquals("home", locator.getPlacementsHandler().getPlacementForId(1).getName());
        assertEquals(AdType.REWARDED, locator.getPlacementsHandler().getPlacementForId(2).getAdType());
        // A network the SDK has no adapter for is held as not started.
        assertEquals(AdapterErrorType.SDK_NOT_FOUND, locator.getAdapterPool().startFailures.get("other_network"));
        // lastParams are the config server's last request, which is the fixture's second start;
        // aSecondStartDoesNotStartAgain shows that later starts do not change it.
        assertEquals(MediationFixture.APP_ID, MediationFixture.configServer.lastParams.get("app_id"));
        assertEquals("android", MediationFixture.configServer.lastParams.get("os_name"));
        JSONObject start = MediationFixture.eventServer.events.stream()
                .filter(e -> e.optString("event_name").equals("SDK_START")).findFirst().orElseThrow();
        assertEquals(MediationFixture.APP_ID, start.getJSONObject("custom_parameters").getString("app_id"));
        // The flag is set by the fixture's EventBus receiver during the second start.
        MediationFixture.awaitIdling(() -> MediationFixture.placementsReady);
    }

    @Test
    public void aNativeAppsStartEventsAndCrashesAreSent() throws Exception {
        // The finally block sets framework back to null, so other tests run with it unset even if
        // this one fails.
        Framework.framework = new String("native");
        try {
            // Only events sent after this index count below; the fixture's start events are
            // already in the list.
            int events = MediationFixture.eventServer.events.size();
            locator.getAnalyticsReporter().reportSdkStart();
            locator.getAnalyticsReporter().reportSdkStartFail(500, "refused");
            MediationFixture.await(() -> {
                List<String> names = MediationFixture.eventServer.names();
                return names.subList(events, names.size()).containsAll(List.of("SDK_START", "SDK_START_FAIL"));
            });
            MediationFixture.crash("crash in a native app");
            // Asserted right after crash returns, without waiting.
            assertEquals(1, MediationFixture.crashes("crash in a native app"));
        } finally {
            Framework.framework = null;
        }
    }

    @Test
    public void aStartWithAnUnknownAppIdFailsAndIsReported() throws Exception {
        assertEquals(FairBidState.State.FAILED, MediationFixture.unknownAppIdState);
        assertEquals(List.of("SDK_START_FAIL"), MediationFixture.unknownAppIdEvents);
        // The first event the server ever received is the unknown app id's SDK_START_FAIL, sent
        // before any other.
        JSONObject fail = MediationFixture.eventServer.events.get(0);
        assertEquals(404, fail.getJSONObject("custom_parameters").getInt("status_code"));
    }

    @Test
    public void aSecondStartDoesNotStartAgain() throws Exception {
        int events = MediationFixture.eventServer.events.size();
        // Built but not set up. The fixed wait below gives a second start time to act before the
        // asserts show it did nothing.
        FairBid.start("other-app", Robolectric.buildActivity(Activity.class).get());
        Thread.sleep(300);
        assertEquals(MediationFixture.APP_ID, locator.getStartOptions().getAppId());
        assertEquals(MediationFixture.APP_ID, MediationFixture.configServer.lastParams.get("app_id"));
        List<String> names = MediationFixture.eventServer.names();
        assertFalse(names.subList(events, names.size()).contains("SDK_START"));
    }

    @Test
    public void aCrashSavedBeforeTheStartIsSentOnceStarted() throws Exception {
        assertTrue(MediationFixture.crashSavedBeforeStart);
        // The crash kept on file before the start is sent once after the start, and its report
        // file is then gone.
        MediationFixture.await(() -> MediationFixture.crashes(MediationFixture.BEFORE_START) == 1
                && !locator.getAnalyticsReporter().crashReportUtils.getReportFile().exists());
    }

    @Test
    public void aCrashAfterAFailedAndARetriedStartIsOneEvent() throws Exception {
        // The fixture's first start failed and its second started; the handler returns once the report is sent.
        MediationFixture.crash("crash after the start");
        assertEquals(1, MediationFixture.crashes("crash after the start"));
    }

    @Test
    public void aDisabledEventIsNotSentAndAnotherIs() throws Exception {
        // The start event disabled too: its send, through the start events' own handler, ends without a post.
        EventsConfiguration events = locator.getMediationConfig().getSdkConfiguration().get("events", null);
        // Set on the live events configuration the SDK uses; the finally block removes the key so
        // later tests see the config's own setting.
        events.values.put("1", false);
        try {
            CountDownLatch startSendEnded = new CountDownLatch(1);
            CallbackRegistry.RegistryCallback ended = new CallbackRegistry.RegistryCallback() {
                @Override
                public void onSuccess() {
                    startSendEnded.countDown();
                }

                @Override
                public void onFailure() {
                }
            };
            // The callback tells when the start event's send has ended, since a send that posts
            // nothing leaves no trace on the server.
            locator.getAnalyticsReporter().startEventResponseHandler.getCallbacks().add(ended);
            // Start events counted before the report; the final assert expects the same count
            // after it.
            long starts = MediationFixture.eventServer.names().stream().filter("SDK_START"::equals).count();
            locator.getAnalyticsReporter().reportSdkStart();
            MediationRequest request = new MediationRequest(AdType.BANNER, 3);
            // The no-fill event is expected never to reach the server, while the UI error reported
            // after it does.
            locator.getAnalyticsReporter().reportBannerRefreshNoFill(request);
            locator.getAnalyticsReporter().reportBannerRefreshUiError("gone", request);
            // Waiting for the later UI error event gives the no-fill report time to be sent if it
            // were going to be.
            MediationFixture.await(() -> MediationFixture.eventServer.names().contains("BANNER_REFRESH_UI_ERROR"));
            assertTrue(startSendEnded.await(10, TimeUnit.SECONDS));
            assertFalse(MediationFixture.eventServer.names().contains("BANNER_REFRESH_NO_FILL"));
            assertEquals(starts, MediationFixture.eventServer.names().stream().filter("SDK_START"::equals).count());
        } finally {
            events.values.remove("1");
        }
    }

    @Test
    public void aRefusedSendGoesOutAgainBeforeTheEventsAfterIt() throws Exception {
        int events = MediationFixture.eventServer.events.size();
        // The server refuses the next post, so the auction event's first send fails.
        MediationFixture.eventServer.refuseNext(1);
        locator.getAnalyticsReporter().reportAuctionInvalidResponse(
                locator.getPlacementsHandler().getPlacementForId(1), AdUnitInfo.EMPTY_AD_UNIT,
                new MediationRequest(AdType.INTERSTITIAL, 1));
        locator.getAnalyticsReporter().reportBannerRefreshUiError("gone", new MediationRequest(AdType.BANNER, 3));
        MediationFixture.await(() -> {
            List<String> names = MediationFixture.eventServer.names();
            return names.subList(events, names.size()).containsAll(List.of("AUCTION_INVALID_RESPONSE_ERROR", "BANNER_REFRESH_UI_ERROR"));
        });
        List<String> names = MediationFixture.eventServer.names();
        List<String> sent = names.subList(events, names.size());
        // The refused event still reaches the server before the banner event reported after it.
        assertTrue(sent.indexOf("AUCTION_INVALID_RESPONSE_ERROR") < sent.indexOf("BANNER_REFRESH_UI_ERROR"));
    }
}
