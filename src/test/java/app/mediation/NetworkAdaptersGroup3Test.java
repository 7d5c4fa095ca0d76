/*
 * Runs five more networks' adapters. Some tests fetch directly through AdapterChecks; others
 * request through PlacementsHandler and require the fill to come from the auction. AppLovin's test
 * also checks that a shown ad's metadata is reported only after AppLovinInterceptor has processed
 * the ad's JSON. InMobi is shown only after an auction fill and fails a direct fetch without a
 * bid. Unity Ads needs a foreground activity set on the locator's context reference. The last
 * tests check no fill for every network and the messages of adapters left without their settings.
 */
package app.mediation;

import static app.mediation.AdapterChecks.done;
import static app.mediation.AdapterChecks.fetch;
import static app.mediation.AdapterChecks.fetchAndShow;
import static app.mediation.AdapterChecks.noFill;
import static app.mediation.AdapterChecks.notConfigured;
import static app.mediation.AdapterChecks.show;
import static app.mediation.AdapterChecks.showBanner;
import static app.mediation.AdapterChecks.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.inmobi.ads.InMobiAds;
import com.inmobi.ads.InMobiBanner;
import com.mbridge.msdk.out.MBridgeAds;
import com.my.target.ads.MyTargetAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each network of the third adapter group, started by the SDK, fetched as the waterfall fetches and shown. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersGroup3Test {
    /**
     * One PMNAd shared by all tests; only the InMobi no-fill case passes it.
     */
    private static final PMNAd BID = new PMNAd("<bid/>");
    private final ServiceLocator locator = ServiceLocator.Companion.getInstance();

    @Before
    public void start() throws Exception {
        MediationFixture.start();
    }

    @Test
    public void appLovinFetchesAndShowsAndHandsOnTheShownAdsMetadata() throws Exception {
        NetworkAdapter adapter = started("applovin");
        AppLovinSdk.nextShowClicked = true;
        // fetchAndShow returns the show's AdDisplay, whose reportAdMetadataListener is then read
        // through done.
        AdDisplay rewarded = fetchAndShow(adapter, AdType.REWARDED, "al-level", null, true);
        // No rewritten SDK code handed over the ad's data yet: the metadata is missing; once it has, it is handed on.
        assertTrue(String.valueOf(done(rewarded.reportAdMetadataListener)).startsWith("Failure("));
        // Processed before the interstitial fetch, which is why that ad's metadata is a Success;
        // the expected string below embeds this same JSON.
        AppLovinInterceptor.INSTANCE.processAd(new JSONObject().put("ad", "al-home"));
        AdDisplay interstitial = fetchAndShow(adapter, AdType.INTERSTITIAL, "al-home", null, false);
        assertEquals("Success(MetadataReport(metadata={\"ad\":\"al-home\"}))",
                String.valueOf(done(interstitial.reportAdMetadataListener)));
        assertTrue(showBanner(912, "al-banner", 0.0) instanceof AppLovinAdView);
    }

    /** The placement's request is filled by the network, whose bid the auction server's answer named. */
    private void bidFill(AdType adType, int placementId, String network) throws Exception {
        // A 10-second limit, so a request that never completes fails the test with a timeout
        // instead of hanging.
        PlacementRequestResult result =
                locator.getPlacementsHandler().requestAd(new MediationRequest(adType, placementId)).get(10, TimeUnit.SECONDS);
        assertTrue(result.hasSuccessfulFetch());
        // The AUCTION request type together with the winner's network name shows that the fill
        // came from a bid and not from a waterfall entry.
        assertEquals(PlacementRequestResult.RequestType.AUCTION, result.getRequestType());
        assertEquals(network, result.getNetworkResult().getNetworkModel().getName());
    }

    @Test
    public void inMobiFetchesAndShowsFromABidsMarkupOnly() throws Exception {
        NetworkAdapter adapter = started("inmobi");
        InMobiAds.nextShowClicked = true;
        bidFill(AdType.INTERSTITIAL, 91, "inmobi");
        // The ad was loaded by bidFill above, so show is used here instead of fetchAndShow.
        show(adapter, AdType.INTERSTITIAL, "1101", true);
        bidFill(AdType.REWARDED, 92, "inmobi");
        show(adapter, AdType.REWARDED, "1102", false);
        // The banner comes back as a container whose first child is the InMobi view; 2.0 is passed
        // where the other banners pass 0.0.
        ViewGroup frame = (ViewGroup) showBanner(93, "1103", 2.0);
        assertTrue(frame.getChildAt(0) instanceof InMobiBanner);
        // A direct fetch of the same instance with no PMNAd is expected to give NO_FILL.
        assertEquals(RequestFailure.NO_FILL, fetch(adapter, AdType.INTERSTITIAL, "1101", null).getFetchFailure().getErrorType());
    }

    @Test
    public void mintegralFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("mintegral");
        MBridgeAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "mb-home", null, true);
        // Mintegral fills both ways: by a direct fetch without a bid above, and here by an auction
        // fill for placement 94, shown as instance mb-bid.
        bidFill(AdType.INTERSTITIAL, 94, "mintegral");
        show(adapter, AdType.INTERSTITIAL, "mb-bid", false);
        fetchAndShow(adapter, AdType.REWARDED, "mb-level", null, false);
    }

    @Test
    public void myTargetFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("mytarget");
        MyTargetAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "1201", null, true);
    }

    @Test
    public void unityAdsFetchesAndShowsOnTheActivityInFront() throws Exception {
        NetworkAdapter adapter = started("unityads");
        // A real Robolectric activity is built and set up, then made the foreground activity on
        // the context reference before any Unity Ads show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        locator.getContextRef().setForegroundActivity(activity);
        UnityAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "u-home", null, true);
        fetchAndShow(adapter, AdType.REWARDED, "u-level", null, false);
        assertTrue(showBanner(914, "u-banner", 0.0) instanceof BannerView);
    }

    @Test
    public void aNoFillGivesTheFetchFailureAndNoAd() throws Exception {
        AppLovinSdk.nextLoadNoFill = true;
        InMobiAds.nextLoadNoFill = true;
        MBridgeAds.nextLoadNoFill = true;
        MyTargetAds.nextLoadNoFill = true;
        UnityAds.nextLoadNoFill = true;
        for (String network : new String[] {"applovin", "inmobi", "mintegral", "mytarget", "unityads"}) {
            // Only InMobi gets BID, because without one its direct fetch already gives NO_FILL;
            // with the bid, the check exercises its armed SDK flag instead. Every network uses
            // instance 1999.
            noFill(network, "1999", network.equals("inmobi") ? BID : null, RequestFailure.NO_FILL);
        }
    }

    @Test
    public void aConfigWithoutTheNetworksSettingsLeavesItNotStarted() {
        // MyTarget is not among these; each adapter is paired with the message notConfigured
        // expects from it.
        notConfigured(Map.of(new AppLovinAdapter(), "AppLovin SDK key not present.",
                new InMobiAdapter(), "InMobi account id not present.",
                new MintegralAdapter(), "Mintegral app id or app key not present.",
                new UnityAdsAdapter(), "Unity Ads game id not present."));
    }
}
