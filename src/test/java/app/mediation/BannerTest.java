/*
 * Runs banner placements end to end through the mediation fixture in a test activity, checking
 * where a banner's view goes, what the host's banner listener hears, and what destroy, hide,
 * refresh and a late activity do to it. Each test starts the fixture, takes the ad request manager
 * from the service locator, sets a fresh HostListener as banner listener and builds an activity.
 * Tests wait on the listener's recorded calls with awaitIdling and destroy each placement they
 * show before ending.
 */
package app.mediation;

import static app.mediation.MediationFixture.awaitIdling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.internal.Constants.AdType;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.vungle.warren.VungleBanner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final HostListener listener = new HostListener();
    private AdRequestManager banners;
    private Activity activity;

    @Before
    public void start() throws Exception {
        MediationFixture.start();
        banners = ServiceLocator.Companion.getInstance().getAdRequestManager();
        Banner.setBannerListener(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void aBannerGoesOnTheActivityAtTheBottomTellsItsListenerAndGoesOnItsDestroy() throws Exception {
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 61));
        // Taken right after the request, before any fill, to check that a destroy detaches even a
        // banner not yet filled.
        View destroyedBeforeItsFill = content().getChildAt(content().getChildCount() - 1);
        Banner.destroy("61");
        // The main looper is idled so the destroy's work has run before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(destroyedBeforeItsFill.getParent());

        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 61));

        awaitIdling(() -> listener.calls.containsAll(List.of("load 61", "show 61 v-61 0.0")));
        BannerView banner = (BannerView) content().getChildAt(content().getChildCount() - 1);
        // On the activity's content frame the banner sits centred horizontally at the bottom,
        // holding the network's own banner view as its child.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(banner.getChildAt(0) instanceof VungleBanner);

        Banner.destroy("61");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());
        // Destroy both detaches the banner and empties it of the network's view.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aHiddenBannerShownAgainAtTheSlotAnotherPlacementTookStaysHidden() throws Exception {
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 61));
        awaitIdling(() -> listener.calls.contains("show 61 v-61 0.0"));
        BannerView hidden = (BannerView) content().getChildAt(content().getChildCount() - 1);
        // Placement 61 is hidden and 62 then shown; showing 61 again must leave its hidden view
        // GONE.
        banners.getBannerController().hideBanner(61);
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 62));
        awaitIdling(() -> listener.calls.contains("show 62 v-62 0.0"));

        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 61));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, hidden.getVisibility());
        Banner.destroy("61");
        Banner.destroy("62");
    }

    @Test
    public void aBannerAskedForBeforeAnActivityIsThereGoesInTheHostsViewOnceOneIs() throws Exception {
        FrameLayout slot = new FrameLayout(activity);
        content().addView(slot);
        MediationRequest request = new MediationRequest(AdType.BANNER, 62);
        // With a host container in the options and no foreground activity, nothing goes into the
        // slot until an activity is set; then the banner view lands in the slot, not at the bottom
        // of the activity.
        request.setInternalBannerOptions(new BannerOptions().getInternalOptions());
        request.getInternalBannerOptions().setContainer(slot);
        ServiceLocator.Companion.getInstance().getContextRef().setForegroundActivity(null);
        banners.showBanner(null, request);
        assertEquals(0, slot.getChildCount());

        ServiceLocator.Companion.getInstance().getContextRef().setForegroundActivity(activity);
        awaitIdling(() -> listener.calls.contains("show 62 v-62 0.0"));
        assertTrue(slot.getChildAt(0) instanceof BannerView);
        Banner.destroy("62");
    }

    @Test
    public void theBannerRefreshesAfterItsInterval() throws Exception {
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 63));
        awaitIdling(() -> listener.calls.contains("show 63 v-63 0.0"));
        BannerView banner = (BannerView) content().getChildAt(content().getChildCount() - 1);
        View first = banner.getChildAt(0);

        // A second show of the same instance comes from the refresh; the same BannerView stays on
        // screen and swaps in exactly one new child.
        awaitIdling(() -> listener.calls.stream().filter("show 63 v-63 0.0"::equals).count() == 2);
        assertSame(banner, content().getChildAt(content().getChildCount() - 1));
        assertNotSame(first, banner.getChildAt(0));
        assertEquals(1, banner.getChildCount());
        Banner.destroy("63");
    }

    @Test
    public void theExchangesBannerTellsItsListenerItsShowOnceAndNoError() throws Exception {
        // An exchange bid of 2.0 is put on the auction server first, so the listener must hear one
        // load and one show of exchange_banner at 2.0.
        MediationFixture.auctionServer.putExchangeBid(641, 2.0, "<banner 641>");
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 64));
        listener.await("load 64", "show 64 exchange_banner 2.0");
        Banner.destroy("64");
    }

    @Test
    public void aBiddingVungleBannerOnScreenIsLeftOutOfItsRefreshesAuctionsUntilItIsDestroyed() throws Exception {
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 95));
        // Waits for the first show and at least two auctions: only the first may list the instance
        // as a bidder while its banner is on screen.
        awaitIdling(() -> listener.calls.contains("show 95 v-95 2.0") && vungleBids().size() >= 2);
        Banner.destroy("95");
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> whileOnScreen = vungleBids();
        assertEquals(true, whileOnScreen.get(0));
        assertFalse(whileOnScreen.subList(1, whileOnScreen.size()).contains(true));

        // Shown again after the destroy, so some auction from here on must list the instance once
        // more.
        banners.showBanner(activity, new MediationRequest(AdType.BANNER, 95));
        awaitIdling(() -> listener.calls.stream().filter("show 95 v-95 2.0"::equals).count() == 2);
        assertTrue(vungleBids().subList(whileOnScreen.size(), vungleBids().size()).contains(true));
        Banner.destroy("95");
    }

    /** Whether each auction of the bidding banner's ad unit, in order, listed its Vungle instance as a bidder. */
    private static List<Boolean> vungleBids() {
        // Keeps auction requests whose ad_unit_id is 951, in the server's order, and tests the
        // programmatic list for "v-95" in quotes, so a longer id that merely contains it doesn't
        // count.
        return MediationFixture.auctionServer.requests.stream().filter(r -> r.optInt("ad_unit_id") == 951)
                .map(r -> r.optJSONArray("programmatic").toString().contains("\"v-95\"")).toList();
    }
}
