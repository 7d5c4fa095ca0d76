/*
 * Keeps the set of network models whose ads are currently on screen, fed by listeners that
 * trackDisplay attaches to an ad's display. A displayed event with status true adds the model, and
 * any other displayed status, a close, or a banner-destroyed event removes it. All listeners run
 * on the given executor, while isInstanceOnScreen can read the set from any thread. The network
 * name appears only in log lines.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledExecutorService

class OnScreenAdTracker(private val executorService: ScheduledExecutorService, private val networkToTrack: String) {
    /**
     * A set, so a second successful display of the same model adds nothing. The executor changes it
     * while other threads read it, so it is a copy-on-write set.
     */
    private val trackedModels = CopyOnWriteArraySet<NetworkModel>()

    private fun onDisplayEvent(networkModel: NetworkModel, displayResult: DisplayResult) {
        Logger.debug("OnScreenAdTracker - event $displayResult from display event stream received for ($networkToTrack)")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")

        // Other display results leave the set unchanged; only a destroyed banner removes the
        // model.
        if (displayResult.wasBannerDestroyed) {
            trackedModels.remove(networkModel)
        }

        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    private fun onAdDisplayed(networkModel: NetworkModel, status: Boolean?, error: Throwable?) {
        Logger.debug("OnScreenAdTracker - adDisplayed event received for ($networkToTrack) with status $status")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")

        // Anything but true removes the model, including a null status that arrives together with
        // an error.
        if (status == true) {
            trackedModels.add(networkModel)
        } else {
            trackedModels.remove(networkModel)
        }

        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    private fun onCloseEvent(networkModel: NetworkModel, status: Boolean?, error: Throwable?) {
        Logger.debug("OnScreenAdTracker - close event received for ($networkToTrack)")
        Logger.debug("OnScreenAdTracker - networkToTrack before event: ($networkToTrack)")

        // Removing a model that was never added does nothing, so a close without a prior display
        // is harmless.
        trackedModels.remove(networkModel)

        Logger.debug("OnScreenAdTracker - networkToTrack after event: ($networkToTrack)")
    }

    fun trackDisplay(networkModel: NetworkModel, adDisplay: AdDisplay) {
        // Nothing is added here; the model enters the set only when the displayed listener fires
        // with true.
        adDisplay.adDisplayedListener.addListener(
            { status, error -> onAdDisplayed(networkModel, status, error) },
            executorService
        )
        adDisplay.closeListener.addListener(
            { status, error -> onCloseEvent(networkModel, status, error) },
            executorService
        )
        adDisplay.displayEventStream.addListener({ result ->
            onDisplayEvent(networkModel, result)
        }, executorService)
    }

    fun isInstanceOnScreen(adType: Constants.AdType, instanceId: String): Boolean {
        // Both the instance id and the ad type must match; the id alone is not enough.
        val match = trackedModels.any { x -> x.instanceId == instanceId && x.adType == adType }
        Logger.debug("OnScreenAdTracker - isInstanceOnScreen? (instanceId: $instanceId, adType $adType) -> $match")
        Logger.debug("OnScreenAdTracker - networkToTrack: $networkToTrack")
        return match
    }
}
