/*
 * Drives whole placement requests through the SDK's PlacementsHandler against the fixture's
 * auction and event servers, and checks which network fills and how. Each test arms the auction
 * server, the marketplace bridge or the impressions database as needed, then requests a placement
 * and waits up to ten seconds for the result. Assertions read the result's request type, winning
 * network, waterfall and audit data, and the auction requests the server recorded. Event names
 * reach the event server asynchronously, so they are awaited. Cases cover an exchange bid, a
 * waterfall timeout, a failed exchange load, no bids, rule refusals, fill cooldown and automatic
 * re-requests.
 */
package app.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementRequestTest {
    private PlacementsHandler handler;

    @Before
    public void start() throws Exception {
        MediationFixture.start();
        handler = ServiceLocator.Companion.getInstance().getPlacementsHandler();
    }

    private PlacementRequestResult request(AdType adType, int placementId) throws Exception {
        // The 10-second limit makes a request that never completes fail the test instead of
        // hanging it.
        return handler.requestAd(new MediationRequest(adType, placementId)).get(10, TimeUnit.SECONDS);
    }

    private static long auctionsFor(int adUnitId) {
        // Reads ad_unit_id from each recorded request body; optInt gives 0 for a body without one,
        // so such bodies would count only toward id 0.
        return MediationFixture.auctionServer.requests.stream().filter(r -> r.optInt("ad_unit_id") == adUnitId).count();
    }

    @Test
    public void theExchangesBidIsLoadedByTheMarketplaceNetwork() throws Exception {
        // An exchange bid of 2.5 for ad unit 311; the request for placement 31 must be won by it,
        // and the winner's pricing value must read back as 2.5.
        MediationFixture.auctionServer.putExchangeBid(311, 2.5, "<ad 311>");
        PlacementRequestResult result = request(AdType.REWARDED, 31);

        assertTrue(result.hasSuccessfulFetch());
        NetworkResult winner = result.getNetworkResult();
        assertEquals("fyber_marketplace", winner.getNetworkModel().getName());
        assertEquals(2.5, winner.getPricingValue(), 0);
        assertEquals(PlacementRequestResult.RequestType.AUCTION, result.getRequestType());
        // isReady shows that the marketplace adapter really loaded the ad, and the impression
        // tracking id starting with the server's url shows the ad came from this auction.
        assertTrue(winner.getNetworkAdapter().isReady(AdType.REWARDED, winner.getNetworkModel().getInstanceId()));
        assertTrue(result.getWaterfall().getAuctionData().getTrackingIds().getImpression()
                .startsWith(MediationFixture.auctionServer.url()));
        // Events are sent asynchronously, so the fill event is awaited rather than checked at
        // once.
        MediationFixture.await(() -> MediationFixture.eventServer.names().contains("AD_REQUEST_FILL"));
    }

    @Test
    public void theWaterfallMovesOnFromANetworkThatTimesOutAndTheAuctionLetsItsFillStand() throws Exception {
        // No exchange bid is armed here; the result must be a WATERFALL request filled by instance
        // cb-41.
        PlacementRequestResult result = request(AdType.INTERSTITIAL, 41);

        assertTrue(result.hasSuccessfulFetch());
        assertEquals("cb-41", result.getNetworkResult().getNetworkModel().getInstanceId());
        assertEquals(PlacementRequestResult.RequestType.WATERFALL, result.getRequestType());
        assertTrue(result.getWaterfall() instanceof TmnFetchResult);
        // The audit result keeps each network that was tried: the meta entry must have failed with
        // TIMEOUT while the waterfall went on to fill.
        NetworkResult meta = result.getAuditResult().getNetworkResults().stream()
                .filter(r -> r.getNetworkModel().getName().equals("meta")).findFirst().orElseThrow();
        assertEquals(RequestFailure.TIMEOUT, meta.getFetchResult().getFetchFailure().getErrorType());
        // The auction request for ad unit 411 must carry a waterfall_price of 1.2.
        JSONObject auction = MediationFixture.auctionServer.requests.stream()
                .filter(r -> r.optInt("ad_unit_id") == 411).findFirst().orElseThrow();
        assertEquals(1.2, auction.getDouble("waterfall_price"), 0);
    }

    @Test
    public void anExchangeBidThatFailsToLoadFallsBackToTheWaterfall() throws Exception {
        MediationFixture.auctionServer.putExchangeBid(421, 3.0, "<ad 421>");
        // The 3.0 bid wins but the bridge's next load fails, so the request falls back to the
        // waterfall's cb-42 with the WATERFALL_DTX_FALLBACK type, and both FMP_LOAD_ERROR and
        // AUCTION_FALLBACK are sent.
        MarketplaceBridge.nextLoadFails = true;
        PlacementRequestResult result = request(AdType.INTERSTITIAL, 42);

        assertTrue(result.hasSuccessfulFetch());
        assertEquals("cb-42", result.getNetworkResult().getNetworkModel().getInstanceId());
        assertEquals(PlacementRequestResult.RequestType.WATERFALL_DTX_FALLBACK, result.getRequestType());
        MediationFixture.await(() -> MediationFixture.eventServer.names().containsAll(List.of("FMP_LOAD_ERROR", "AUCTION_FALLBACK")));
    }

    @Test
    public void anAuctionNobodyBidsInIsANoFill() throws Exception {
        PlacementRequestResult result = request(AdType.INTERSTITIAL, 32);

        assertFalse(result.hasSuccessfulFetch());
        // An auction with no bids leaves the request type null, and its waterfall is a
        // NoFillAuctionResult.
        assertNull(result.getRequestType());
        assertTrue(result.getWaterfall() instanceof NoFillAuctionResult);
        MediationFixture.await(() -> MediationFixture.eventServer.names().containsAll(
                List.of("AUCTION_NO_FILL", "AD_REQUEST_NO_FILL")));
    }

    @Test
    public void aRequestTheRulesRefuseIsANoFillWithoutAnAuction() throws Exception {
        // Two impressions stamped with the current time in seconds, one for placement 33 and one
        // for ad unit 341, are written straight into past_impressions so the rules see them before
        // any request is made.
        ContentValues placementImpression = new ContentValues();
        placementImpression.put("placement_id", 33);
        placementImpression.put("timestamp", System.currentTimeMillis() / 1000);
        ContentValues adUnitImpression = new ContentValues();
        adUnitImpression.put("ad_unit_id", 341);
        adUnitImpression.put("timestamp", System.currentTimeMillis() / 1000);
        handler.getImpressionsStore().getDatabaseHelper().getWritableDatabase().insert("past_impressions", null, placementImpression);
        handler.getImpressionsStore().getDatabaseHelper().getWritableDatabase().insert("past_impressions", null, adUnitImpression);

        assertRefused(AdType.INTERSTITIAL, 999);
        assertRefused(AdType.INTERSTITIAL, 33);
        assertRefused(AdType.INTERSTITIAL, 34);
        // Placement 32 is requested as REWARDED here, while the no-bid test requests it as
        // INTERSTITIAL.
        assertRefused(AdType.REWARDED, 32);
        assertRefused(AdType.INTERSTITIAL, 37);
    }

    /** A refused request has no waterfall, let alone an auction. */
    private void assertRefused(AdType adType, int placementId) throws Exception {
        PlacementRequestResult result = request(adType, placementId);
        assertFalse(result.hasSuccessfulFetch());
        // A null audit result means no network was tried, unlike the timeout test, whose audit
        // result lists its network results.
        assertNull(result.getAuditResult());
    }

    @Test
    public void aFillIsReusedWithinItsCooldown() throws Exception {
        MediationFixture.auctionServer.putExchangeBid(351, 1.0, "<ad 351>");
        PlacementRequestResult first = request(AdType.INTERSTITIAL, 35);
        PlacementRequestResult second = request(AdType.INTERSTITIAL, 35);

        assertTrue(first.hasSuccessfulFetch());
        // The second request returns the very same result object, and only one auction is recorded
        // for ad unit 351.
        assertSame(first, second);
        assertEquals(1, auctionsFor(351));
        MediationFixture.await(() -> MediationFixture.eventServer.names().contains("FILL_COOLDOWN"));
    }

    @Test
    public void withAutoRequestingOnANoFillIsRequestedAgain() throws Exception {
        // The first request finds no bid and does not fill; the bid for 361 is put in only
        // afterwards, so only a later request can win it.
        assertFalse(request(AdType.INTERSTITIAL, 36).hasSuccessfulFetch());
        MediationFixture.auctionServer.putExchangeBid(361, 1.0, "<ad 361>");

        MediationFixture.await(() -> {
            var latest = handler.getAuditResultFuture(36, AdType.INTERSTITIAL);
            // The latest result is checked for null before hasSuccessfulFetch is called on it, and
            // the polling goes on until a done future holds a filled result.
            return latest.isDone() && FutureUtils.getOrDefault(latest, null) != null
                    && FutureUtils.getOrDefault(latest, null).hasSuccessfulFetch();
        });
        // Exactly two auctions for ad unit 361: the first no-fill request and the one made again
        // automatically, with no request from the test in between.
        assertEquals(2, auctionsFor(361));
    }
}
