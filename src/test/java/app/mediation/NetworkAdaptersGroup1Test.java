/*
 * Checks five ad networks' adapters against SDK classes whose static fields the tests set and
 * read. Most tests get an adapter through started and set a one-shot "next" flag on the network's
 * SDK class. They then run the shared AdapterChecks steps: a fetch and show for each ad type, with
 * and without a programmatic bid, and a banner whose view type must be the network's own. Other
 * tests loop over the network names to check credentials and SDK version, no fill and missing
 * configuration. One test passes privacy choices to adapters and reads them back from the SDK
 * classes.
 */
package app.mediation;

import static app.mediation.AdapterChecks.fetch;
import static app.mediation.AdapterChecks.fetchAndShow;
import static app.mediation.AdapterChecks.init;
import static app.mediation.AdapterChecks.noFill;
import static app.mediation.AdapterChecks.notConfigured;
import static app.mediation.AdapterChecks.showBanner;
import static app.mediation.AdapterChecks.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdView;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.ogury.ed.OguryAds;
import com.ogury.ed.OguryBannerAdView;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each network of the first adapter group, started by the SDK, fetched as the waterfall fetches and shown. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersGroup1Test {
    @Before
    public void start() throws Exception {
        // Runs before every test, so each test has the fixture set up before it starts an adapter.
        MediationFixture.start();
    }

    @Test
    public void adColonyFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("adcolony");
        // Set just before the one fetchAndShow whose last argument is true; the REWARDED call
        // after it passes false.
        AdColony.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "ac-home", null, true);
        // The same adapter with the other ad type, now given a PMNAd with bid markup instead of
        // null, so both kinds of fetch are exercised.
        fetchAndShow(adapter, AdType.REWARDED, "ac-level", new PMNAd("<bid/>"), false);
        // The banner is checked only by the type of the view that showBanner returns.
        assertTrue(showBanner(901, "ac-banner", 0.0) instanceof AdColonyAdView);
    }

    @Test
    public void vungleFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("vungle");
        Vungle.nextPlayClicked = true;
        fetchAndShow(adapter, AdType.REWARDED, "v-level", null, true);
        fetchAndShow(adapter, AdType.INTERSTITIAL, "v-home", new PMNAd("<bid/>"), false);
        assertTrue(showBanner(902, "v-banner", 0.0) instanceof VungleBanner);
    }

    @Test
    public void metaFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("meta");
        AudienceNetworkAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "m-home", null, true);
        fetchAndShow(adapter, AdType.REWARDED, "m-level", new PMNAd("<bid/>"), false);
        assertTrue(showBanner(903, "m-banner", 0.0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void chartboostFetchesAndShowsButHasNoProgrammaticAds() throws Exception {
        NetworkAdapter adapter = started("chartboost");
        Chartboost.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "cb-home", null, true);
        // Without a bid the REWARDED fetch of cb-level is shown, but the same instance fetched
        // with a PMNAd is expected to fail with NO_FILL, and no banner is checked.
        fetchAndShow(adapter, AdType.REWARDED, "cb-level", null, false);
        FetchResult programmatic = fetch(adapter, AdType.REWARDED, "cb-level", new PMNAd("<bid/>"));
        assertEquals(RequestFailure.NO_FILL, programmatic.getFetchFailure().getErrorType());
    }

    @Test
    public void oguryFetchesAndShows() throws Exception {
        NetworkAdapter adapter = started("ogury");
        OguryAds.nextShowClicked = true;
        fetchAndShow(adapter, AdType.INTERSTITIAL, "og-home", null, true);
        fetchAndShow(adapter, AdType.REWARDED, "og-level", null, false);
        assertTrue(showBanner(904, "og-banner", 0.0) instanceof OguryBannerAdView);
    }

    @Test
    public void eachNetworkHasItsCredentialsAndAnSdkNotBelowItsMinimum() {
        for (String network : List.of("adcolony", "vungle", "meta", "chartboost", "ogury")) {
            NetworkAdapter adapter = started(network);
            assertTrue(network, adapter.areCredentialsAvailable());
            // isIntegratedVersionBelowMinimum returns a ConsentState rather than a boolean, so
            // FALSE here means the integrated version is not below the minimum.
            assertEquals(network, ConsentState.FALSE, adapter.isIntegratedVersionBelowMinimum());
        }
    }

    @Test
    public void theUsersPrivacyChoicesReachTheSdks() throws Exception {
        NetworkAdapter meta = started("meta");
        // Opting out puts LDU into AdSettings.dataProcessingOptions; opting back in leaves an
        // empty array, not null.
        meta.cpraOptOut(true);
        assertArrayEquals(new String[] {"LDU"}, AdSettings.dataProcessingOptions);
        meta.cpraOptOut(false);
        assertArrayEquals(new String[0], AdSettings.dataProcessingOptions);

        // Set before the adapter's init, Vungle's are passed on once it starts.
        VungleNetworkAdapter vungle = new VungleNetworkAdapter();
        // A new adapter rather than started("vungle"), so these choices are stored before any
        // init. A GDPR consent of 0 ends up as OPTED_OUT in Vungle.consent, and the CPRA opt-out
        // ends up in ccpaStatus.
        vungle.setGdprConsent(0);
        vungle.cpraOptOut(true);
        // init is given only the app_id credential, which is enough for start to follow.
        init(vungle, new JSONObject().put("app_id", "v-2"));
        vungle.start();
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.consent);
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.ccpaStatus);
    }

    @Test
    public void aNoFillGivesTheFetchFailureAndNoAd() throws Exception {
        // Each flag belongs to a different SDK class, so setting them all before the loop works in
        // whatever order Map.of iterates.
        AdColony.nextRequestNotFilled = true;
        Vungle.nextLoadFails = true;
        AudienceNetworkAds.nextLoadNoFill = true;
        Chartboost.nextCacheNoFill = true;
        OguryAds.nextLoadNoFill = true;
        // AdColony's adapter gives an unfilled request as an unknown failure; the others as a no fill.
        Map<String, RequestFailure> failures = Map.of("adcolony", RequestFailure.UNKNOWN, "vungle", RequestFailure.NO_FILL,
                "meta", RequestFailure.NO_FILL, "chartboost", RequestFailure.NO_FILL, "ogury", RequestFailure.NO_FILL);
        for (Map.Entry<String, RequestFailure> failure : failures.entrySet()) {
            // noFill gets the network name, one instance id, no bid and the failure type that
            // network must report.
            noFill(failure.getKey(), "no-fill", null, failure.getValue());
        }
    }

    @Test
    public void aConfigWithoutTheNetworksCredentialLeavesItNotStarted() {
        // Fresh adapters that were never initialized, each paired with the message notConfigured
        // expects from it; the Meta adapter is not among them.
        notConfigured(Map.of(new AdColonyNetworkAdapter(), "No App ID for AdColony",
                new VungleNetworkAdapter(), "Vungle App ID not present.",
                new ChartboostAdapter(), "Chartboost app id or signature not defined, SDK won't start",
                new OguryAdapter(), "Ogury's asset key is not present."));
    }
}
