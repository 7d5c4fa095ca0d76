/*
 * Runs seven networks' adapters through the SDK's own request path: PlacementsHandler requests a
 * placement by id and shows it, and the host-facing Interstitial and Rewarded listeners record
 * what the show reports. Setup registers one HostListener for both ad types and replaces
 * APSAdapter's slot loader with one that answers every slot at once with a bid. Most tests request
 * and show one placement and wait for the listener's expected events. They then use AdapterChecks
 * for a direct fetch and show and for a banner. Further tests cover Amazon's price points, bidding
 * session tokens, no fill and missing or invalid configuration.
 */
package app.mediation;

import static app.mediation.AdapterChecks.fetch;
import static app.mediation.AdapterChecks.fetchAndShow;
import static app.mediation.AdapterChecks.init;
import static app.mediation.AdapterChecks.noFill;
import static app.mediation.AdapterChecks.notConfigured;
import static app.mediation.AdapterChecks.showBanner;
import static app.mediation.AdapterChecks.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdView;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.fyber.fairbid.adapters.APSAdapter;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.abstr.AdapterException;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.hyprmx.android.sdk.banner.HyprMXBannerView;
import com.hyprmx.android.sdk.core.HyprMX;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import kotlin.Pair;
import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.views.HyBidAdView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each network of the second adapter group, started by the SDK, its placement requested and shown through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersGroup2Test {
    /**
     * Source of the PlacementsHandler used by request and requestAndShow.
     */
    private final ServiceLocator locator = ServiceLocator.Companion.getInstance();
    /**
     * One listener for both interstitial and rewarded, so await sees events of either type; JUnit
     * builds a new test object for each test, so each test gets a fresh one.
     */
    private final HostListener listener = new HostListener();

    @Before
    public void start() throws Exception {
        MediationFixture.start();
        // Registered again before every test, since the listener field belongs to this test's
        // instance.
        Interstitial.setInterstitialListener(listener);
        Rewarded.setRewardedListener(listener);
        // The app's APS integration: each slot it loads gets a bid at the config's known price point.
        APSAdapter.c = new APSAdapter.SlotLoader() {
            // Banner size is ignored: every slot type gets the same immediate answer.
            @Override
            public void loadAPSBannerSlot(String slotUuid, int width, int height) {
                bid(slotUuid);
            }

            @Override
            public void loadAPSInterstitialSlot(String slotUuid) {
                bid(slotUuid);
            }

            @Override
            public void loadAPSRewardedSlot(String slotUuid) {
                bid(slotUuid);
            }

            // Takes the slot's waiting entry out of APSAdapter.a and answers it at once, with a
            // bid id of "bid-" plus the slot uuid.
            private void bid(String slotUuid) {
                APSAdapter.a.remove(slotUuid).onPricePoint("bid-" + slotUuid, "pp-known");
            }
        };
    }

    @Test
    public void adMobShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("admob");
        MobileAds.nextShowClicked = true;
        // The click event awaited next comes from the flag set just above; the rewarded tests in
        // this file await a completion event in its place.
        requestAndShow(AdType.INTERSTITIAL, 71);
        listener.await("show 71 adm-71 0.0", "click 71", "hide 71");
        // The same adapter fetched directly with a bid, for the other ad type.
        fetchAndShow(adapter, AdType.REWARDED, "adm-level", new PMNAd("<bid/>"), false);
        assertTrue(showBanner(905, "adm-banner", 0.0) instanceof AdView);
    }

    @Test
    public void googleAdManagerShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("gam");
        requestAndShow(AdType.REWARDED, 72);
        listener.await("show 72 gam-72 0.0", "completion 72 true", "hide 72");
        // Set only after the rewarded show, so that show reports completion and the flag is used
        // by the direct INTERSTITIAL show, the call that passes true.
        MobileAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "gam-home", new PMNAd("<bid/>"), true);
        assertTrue(showBanner(906, "gam-banner", 0.0) instanceof AdView);
    }

    @Test
    public void amazonShowsItsPlacementsFillFromTheAppsBid() throws Exception {
        NetworkAdapter adapter = started("amazon");
        AdRegistration.nextShowClicked = true;
        requestAndShow(AdType.INTERSTITIAL, 73);
        listener.await("show 73 amz-73 0.0", "click 73", "hide 73");
        // Passed null rather than a PMNAd, unlike most networks' second fetch in this file.
        fetchAndShow(adapter, AdType.REWARDED, "amz-level", null, false);
        assertTrue(showBanner(907, "amz-banner", 0.0) instanceof DTBAdView);
    }

    @Test
    public void amazonPricesABidByItsPricePoint() throws Exception {
        // Cast because getCachedPrice is on AmazonAdapter, not on NetworkAdapter.
        AmazonAdapter adapter = (AmazonAdapter) started("amazon");
        assertTrue(fetch(adapter, AdType.INTERSTITIAL, "amz-priced", null).isSuccess());
        // A delta of 0.0, so the cached price must be exactly 2.5.
        assertEquals(2.5, adapter.getCachedPrice(AdType.INTERSTITIAL, "amz-priced"), 0.0);
        // A bid that came before its slot's fetch, at a price point the config doesn't list.
        APSAdapter.b.put("amz-unpriced", new Pair<>("bid", "pp-unknown"));
        // The unlisted price point makes the fetch fail with CONFIGURATION_ERROR, and no price is
        // cached for the slot, so getCachedPrice gives null.
        RequestFailure failure = fetch(adapter, AdType.INTERSTITIAL, "amz-unpriced", null).getFetchFailure().getErrorType();
        assertEquals(RequestFailure.CONFIGURATION_ERROR, failure);
        assertNull(adapter.getCachedPrice(AdType.INTERSTITIAL, "amz-unpriced"));
    }

    @Test
    public void pangleShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("pangle");
        PAGSdk.nextShowClicked = true;
        requestAndShow(AdType.INTERSTITIAL, 74);
        listener.await("show 74 pg-74 0.0", "click 74", "hide 74");
        fetchAndShow(adapter, AdType.REWARDED, "pg-level", new PMNAd("<bid/>"), false);
        // Pangle's banner is checked only as a FrameLayout, a more general type than the other
        // networks' banner views.
        assertTrue(showBanner(908, "pg-banner", 0.0) instanceof FrameLayout);
    }

    @Test
    public void ironSourceShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("ironsource");
        requestAndShow(AdType.REWARDED, 75);
        listener.await("show 75 is-75 0.0", "completion 75 true", "hide 75");
        IronSource.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "is-home", new PMNAd("<bid/>"), true);
        assertTrue(showBanner(909, "is-banner", 0.0) instanceof ISDemandOnlyBannerLayout);
    }

    @Test
    public void verveShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("verve");
        HyBid.nextShowClicked = true;
        requestAndShow(AdType.INTERSTITIAL, 76);
        listener.await("show 76 vv-76 0.0", "click 76", "hide 76");
        fetchAndShow(adapter, AdType.REWARDED, "vv-level", new PMNAd("<bid/>"), false);
        assertTrue(showBanner(910, "vv-banner", 0.0) instanceof HyBidAdView);
    }

    @Test
    public void hyprMXShowsItsPlacementsFill() throws Exception {
        NetworkAdapter adapter = started("hyprmx");
        requestAndShow(AdType.REWARDED, 77);
        listener.await("show 77 hx-77 0.0", "completion 77 true", "hide 77");
        // No bid and false as the last argument: no click flag is set for HyprMX in this test.
        fetchAndShow(adapter, AdType.INTERSTITIAL, "hx-home", null, false);
        // A banner placement requested, then shown: the show's own request loads the placement's banner again.
        assertTrue(request(AdType.BANNER, 911).hasSuccessfulFetch());
        assertTrue(showBanner(911, "hx-banner", 0.0) instanceof HyprMXBannerView);
    }

    @Test
    public void eachNetworkHasItsCredentialsAndAnSdkNotBelowItsMinimum() {
        // The same check as in the first group's test, over this group's seven networks.
        for (String network : List.of("admob", "gam", "amazon", "pangle", "ironsource", "verve", "hyprmx")) {
            NetworkAdapter adapter = started(network);
            assertTrue(network, adapter.areCredentialsAvailable());
            assertEquals(network, ConsentState.FALSE, adapter.isIntegratedVersionBelowMinimum());
        }
    }

    @Test
    public void theBiddingNetworksGiveTheirSessionInfo() {
        // The first network of the first ad unit of placement 2 is used for every adapter below;
        // only its ad type and placement id go into the request.
        NetworkModel instance = locator.getPlacementsHandler().getPlacementForId(2).getAdUnits().get(0).getNetworks().get(0);
        MediationRequest request = new MediationRequest(AdType.REWARDED, 2);
        Map<String, String> tokens = Map.of("admob", "query-rewarded", "pangle", "pangle-bidding-token", "verve", "hybid-signal");
        // Each token is the session data the adapter must give; only these three networks are cast
        // to ProgrammaticNetworkAdapter, and a cast of any adapter that is not one would throw.
        tokens.forEach((network, token) -> assertEquals(network, token,
                ((ProgrammaticNetworkAdapter) started(network)).getProgrammaticSessionInfo(instance, request).getSessionData()));
    }

    @Test
    public void aNoFillGivesTheFetchFailureAndNoAd() throws Exception {
        // Each Runnable sets just its own network's flag right before that network's noFill call.
        // admob and gam share MobileAds.nextLoadNoFill, so the flag is set again for whichever of
        // them comes second.
        Map<String, Runnable> noFills = Map.of("admob", () -> MobileAds.nextLoadNoFill = true,
                "gam", () -> MobileAds.nextLoadNoFill = true, "amazon", () -> AdRegistration.nextFetchFails = true,
                "pangle", () -> PAGSdk.nextLoadNoFill = true, "ironsource", () -> IronSource.nextLoadNoFill = true,
                "verve", () -> HyBid.nextLoadNoFill = true, "hyprmx", () -> HyprMX.nextLoadNoFill = true);
        for (Map.Entry<String, Runnable> noFill : noFills.entrySet()) {
            noFill.getValue().run();
            // All seven must report NO_FILL, Amazon included, whose flag makes its fetch fail.
            noFill(noFill.getKey(), "no-fill", null, RequestFailure.NO_FILL);
        }
    }

    @Test
    public void aConfigWithoutTheNetworksCredentialLeavesItNotStarted() throws Exception {
        // Each fresh adapter is paired with the message notConfigured expects when its credential
        // is missing.
        notConfigured(Map.of(new PangleAdapter(), "Pangle's app id is not present.",
                new IronSourceAdapter(), "No App Key for Iron Source",
                new VerveAdapter(), "Verve's credentials 'app_token' and 'bidder_app_id' keys are missing or contain empty "
                        + "values. Verve adapter will not start.",
                new HyprMXAdapter(), "No Distributor ID for HyprMX."));
        // Amazon's price points must decode: Base64 of gzipped JSON.
        AdapterException e = assertThrows(AdapterException.class,
                () -> init(new AmazonAdapter(), new JSONObject().put("meta_data", "not gzip")));
        // Checked by error type, so a different AdapterException thrown by init would not pass.
        assertEquals(AdapterErrorType.INVALID_APS_META_DATA, e.getErrorType());
    }

    /** The placement's ad requested and shown through the SDK's PlacementsHandler, as the host's calls do. */
    private void requestAndShow(AdType adType, int placementId) throws Exception {
        // Fails the test if the request did not fill, so showAd is reached only with a loaded ad.
        assertTrue(request(adType, placementId).hasSuccessfulFetch());
        // showAd's result is not read: the caller checks the show through the listener's await
        // instead.
        locator.getPlacementsHandler().showAd(adType, placementId, null);
    }

    /** The placement's ad requested through the SDK's PlacementsHandler, as the host's call does: its result. */
    private PlacementRequestResult request(AdType adType, int placementId) throws Exception {
        // awaitIdling is given isDone as its condition, so get below runs only once the future has
        // finished and returns without waiting.
        Future<PlacementRequestResult> fill = locator.getPlacementsHandler().requestAd(new MediationRequest(adType, placementId));
        MediationFixture.awaitIdling(fill::isDone); // some networks load on the main thread
        return fill.get();
    }
}
