package app.mediation;

import static app.mediation.MediationFixture.awaitIdling;
import static org.junit.Assert.assertEquals;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's full-screen listener: the calls it had, of a test's placements. */
final class HostListener implements InterstitialListener, RewardedListener {
    final List<String> calls = new CopyOnWriteArrayList<>();

    /** Waits for the calls, in any order, and no others. */
    void await(String... expected) throws InterruptedException {
        awaitIdling(() -> calls.containsAll(List.of(expected)));
        assertEquals(expected.length, calls.size());
    }

    @Override
    public void onShow(String placementId, ImpressionData impressionData) {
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
        calls.add("completion " + placementId + " " + userRewarded);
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
