/*
 * Checks what happens when a fetched ad is shown through the placements handler. Before each test,
 * start() runs the fixture, takes the placements handler from the service locator and registers
 * one HostListener for both interstitial and rewarded callbacks. Most tests fill a placement with
 * fill(), which blocks on the request and returns the session id from the auction response. They
 * then call showAd and check the listener's callback lines, the impression data, and what the
 * fixture's auction and event servers received. Setup has to run before any fill, so the listener
 * is in place when the first callbacks arrive.
 */
package app.mediation;

import static app.mediation.MediationFixture.auctionServer;
import static app.mediation.MediationFixture.await;
import static app.mediation.MediationFixture.awaitIdling;
import static app.mediation.MediationFixture.eventServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mediation.AuctionServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh listener
     * before start() registers it.
     */
    private final HostListener listener = new HostListener();
    private PlacementsHandler handler;

    @Before
    public void start() throws Exception {
        MediationFixture.start();
        handler = ServiceLocator.Companion.getInstance().getPlacementsHandler();
        Interstitial.setInterstitialListener(listener);
        Rewarded.setRewardedListener(listener);
    }

    /** The fill's auction answer's id, which its tracking URLs carry. */
    private String fill(AdType adType, int placementId) throws Exception {
        // get() waits at most 10 seconds and then throws TimeoutException, so a fill that never
        // finishes fails the test instead of hanging it.
        PlacementRequestResult result = handler.requestAd(new MediationRequest(adType, placementId)).get(10, TimeUnit.SECONDS);
        assertTrue(result.hasSuccessfulFetch());
        // The cast assumes the header value is a String; later trackingCalls lookups filter on the
        // returned id.
        return (String) result.getWaterfall().getAuctionData().getResponseHeaders().get("X-IA-Session");
    }

    @Test
    public void theHostsListenerIsToldTheShowOfAnInterstitialFillWhichIsThenRequestedAgain() throws Exception {
        // Only the successful fill matters here, so the returned id is dropped.
        fill(AdType.INTERSTITIAL, 51);
        handler.showAd(AdType.INTERSTITIAL, 51, null);

        // Each show line carries the placement, the network instance id and the net payout, here
        // 51, cb-51 and 1.0, which the impression data below must match.
        listener.await("show 51 cb-51 1.0", "hide 51");
        ImpressionData data = Interstitial.getImpressionData("51");
        assertEquals("cb-51", data.getNetworkInstanceId());
        assertEquals(1.0, data.getNetPayout(), 0);
        // Waits for two auction requests with ad unit id 511: the fill above and the request that
        // follows the show.
        await(() -> auctionServer.requests.stream().filter(r -> r.optInt("ad_unit_id") == 511).count() == 2);
    }

    @Test
    public void aRewardedShowIsTrackedOnTheAuctionServerOnceEachAndItsRewardGoesWithItsHash() throws Exception {
        String bid = fill(AdType.REWARDED, 52);
        // The custom parameter level=3 passed here must come back in the completion call's body,
        // which is checked below.
        handler.showAd(AdType.REWARDED, 52, new ShowOptions().setCustomParameters(Map.of("level", "3")));

        listener.await("show 52 cb-52 1.0", "completion 52 true", "hide 52");
        // The test waits until both tracking calls have arrived before counting them, so the exact
        // counts of one below do not race the requests.
        await(() -> auctionServer.trackingCalls("completion", bid) > 0 && auctionServer.trackingCalls("impression", bid) > 0);
        assertEquals(1, auctionServer.trackingCalls("impression", bid));
        assertEquals(1, auctionServer.trackingCalls("completion", bid));
        assertEquals(0, auctionServer.trackingCalls("click", bid));
        AuctionServer.TrackingCall reward = auctionServer.tracked.stream()
                .filter(call -> call.kind().equals("completion") && call.bid().equals(bid)).findFirst().orElseThrow();
        JSONObject body = new JSONObject(reward.body());
        assertEquals("3", body.getJSONObject("custom_parameters").getString("level"));
        String url = auctionServer.url() + "/completion?bid=" + bid;
        // The body's timestamp is in seconds, so it is multiplied by 1000 for Date; 1700000000
        // becomes Date(1700000000000), then it is formatted with the payload's own date format.
        String date = TrackingPayload.Companion.getDATE_FORMAT().format(new Date(body.getLong("timestamp") * 1000));
        // The expected hash is the SHA-512 digest of the completion URL, the formatted date and
        // the salt string, joined in that order; a change in order or date format makes the
        // strings differ.
        assertEquals(Utils.generateDigestForString(url + date + "HASH_SALT_PLACEHOLDER", "SHA-512"), body.getString("hash_value"));
        // containsAll checks only that the four events arrived, not their order.
        await(() -> eventServer.names().containsAll(List.of("SHOW_ATTEMPT", "SHOW_SUCCESS", "AD_COMPLETION", "AD_CLOSE")));
    }

    @Test
    public void aClickReachesItsUrlOnce() throws Exception {
        String bid = fill(AdType.INTERSTITIAL, 53);
        // Sets the Chartboost flag so the next show also reports a click, which should bring the
        // click callback and exactly one click tracking call.
        Chartboost.nextShowClicked = true;
        handler.showAd(AdType.INTERSTITIAL, 53, null);

        listener.await("show 53 cb-53 1.0", "click 53", "hide 53");
        await(() -> auctionServer.trackingCalls("click", bid) > 0 && eventServer.names().contains("AD_CLICK"));
        assertEquals(1, auctionServer.trackingCalls("click", bid));
    }

    @Test
    public void aSecondShowOfAUsedFillFails() throws Exception {
        // Requested without fill(), so success is not asserted, and the show lines carry a net
        // payout of 0.0.
        handler.requestAd(new MediationRequest(AdType.INTERSTITIAL, 54)).get(10, TimeUnit.SECONDS);
        handler.showAd(AdType.INTERSTITIAL, 54, null);
        listener.await("show 54 cb-54 0.0", "hide 54");
        handler.showAd(AdType.INTERSTITIAL, 54, null);

        // The expected lines repeat the first show and hide, followed by the failure of the second
        // show of the same placement.
        listener.await("show 54 cb-54 0.0", "hide 54", "showFailure 54");
    }

    @Test
    public void theMetadataTheInterceptorKeptOfAShownAdGoesToTheEventServer() throws Exception {
        // Feeds the interceptor creative metadata for rewarded ads before the request; the
        // metadata event must carry that string unchanged.
        ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(AdType.REWARDED, "{\"creative\": \"c-55\"}");
        handler.requestAd(new MediationRequest(AdType.REWARDED, 55)).get(10, TimeUnit.SECONDS);
        handler.showAd(AdType.REWARDED, 55, null);

        awaitIdling(() -> eventServer.events.stream().anyMatch(e -> e.optString("event_name").equals("SNOOPY_AD_METADATA")
                && e.optJSONObject("request").optInt("placement_id") == 55));
        // After the wait, the same predicate picks the event again, so a metadata event for
        // another placement is never read.
        JSONObject event = eventServer.events.stream().filter(e -> e.optString("event_name").equals("SNOOPY_AD_METADATA")
                && e.optJSONObject("request").optInt("placement_id") == 55).findFirst().orElseThrow();
        assertEquals("{\"creative\": \"c-55\"}", event.getJSONObject("custom_parameters").getString("metadata"));
    }
}
