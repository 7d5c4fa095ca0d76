/*
 * Records every ad callback the SDK makes to the host as one string: the call's name, a space and
 * the placement id, and for some calls further details. Tests then wait through await for an exact
 * set of calls on their own placements. Availability and request-start callbacks record nothing,
 * so await can never expect them.
 */
package app.mediation;

import static app.mediation.MediationFixture.awaitIdling;
import static org.junit.Assert.assertEquals;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The host's full-screen and banner listener: the calls it had, of a test's placements. */
final class HostListener implements InterstitialListener, RewardedListener, BannerListener {
    /**
     * A copy-on-write list, so await can read and stream it while callbacks add to it without a
     * ConcurrentModificationException.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    /** Waits for the calls, in any order, and no others of their placements (a test's only). */
    void await(String... expected) throws InterruptedException {
        // Drains the paused main looper between checks until every expected string has been
        // recorded.
        awaitIdling(() -> calls.containsAll(List.of(expected)));
        // The placement id is the second space-separated token, so each expected string must start
        // with a one-word call name. Details after the id may contain spaces.
        Set<String> placements = Stream.of(expected).map(call -> call.split(" ")[1]).collect(Collectors.toSet());
        // Counts recorded calls on those placements only. For example, with "load 5" expected, a
        // recorded "hide 5" makes the count 2 and fails, and the message shows all calls.
        assertEquals(calls.toString(), expected.length,
                calls.stream().filter(call -> placements.contains(call.split(" ")[1])).count());
    }

    @Override
    public void onShow(String placementId, ImpressionData impressionData) {
        // Adds the instance id and net payout after the placement, so await's expected string must
        // carry them too.
        calls.add("show " + placementId + " " + impressionData.getNetworkInstanceId() + " " + impressionData.getNetPayout());
    }

    @Override
    public void onClick(String placementId) {
        calls.add("click " + placementId);
    }

    @Override
    public void onHide(String placementId) {
        calls.add("hide " + placementId);
    }

    @Override
    public void onShowFailure(String placementId, ImpressionData impressionData) {
        calls.add("showFailure " + placementId);
    }

    @Override
    public void onCompletion(String placementId, boolean userRewarded) {
        // The reward flag is part of the string, so a test can expect "completion 52 true".
        calls.add("completion " + placementId + " " + userRewarded);
    }

    @Override
    public void onLoad(String placementId) {
        calls.add("load " + placementId);
    }

    @Override
    public void onError(String placementId, BannerError error) {
        // The error text is recorded after the placement id; await ignores everything after that
        // token.
        calls.add("error " + placementId + " " + error.getErrorMessage());
    }

    @Override
    public void onAvailable(String placementId) {
    }

    @Override
    public void onUnavailable(String placementId) {
    }

    @Override
    public void onRequestStart(String placementId) {
    }
}
