/*
 * Relays interstitial callbacks to a FullScreenPlacementDetails and ignores any callback whose
 * placement id differs from the manager's test suite placement id string. Request start,
 * availability, unavailability and hide move the manager into the requesting, available and idle
 * states or hide its status views. Show, show failure and click do nothing.
 */
package app.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import java.util.concurrent.ExecutionException

/**
 * Forwards interstitial callbacks for the managed placement to [manager],
 * updating its request state and impression data.
 */
internal class PlacementScreenInterstitialListener(val manager: FullScreenPlacementDetails) : InterstitialListener {

    override fun onRequestStart(placementId: String) {
        if (manager.testSuitePlacement.placementIdString == placementId) {
            manager.setRequestingState()
        }
    }

    override fun onAvailable(placementId: String) {
        if (manager.testSuitePlacement.placementIdString == placementId) {
            try {
                // If getImpressionData returns null, !! throws a NullPointerException that neither
                // catch handles. If the call throws InterruptedException or ExecutionException,
                // the trace is printed and the available state is not set.
                manager.setAvailableState(manager.getImpressionData()!!)
            }catch (e: InterruptedException) {
                e.printStackTrace()
            }catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }
    }

    override fun onUnavailable(placementId: String) {
        if (manager.testSuitePlacement.placementIdString == placementId) {
            manager.setIdleState()
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        // no-op
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        // no-op
    }

    override fun onHide(placementId: String) {
        if (manager.testSuitePlacement.placementIdString == placementId) {
            manager.hideStatusViews()
        }
    }

    override fun onClick(placementId: String) {
        // no-op
    }
}
