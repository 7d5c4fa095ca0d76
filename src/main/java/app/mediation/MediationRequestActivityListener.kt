/*
 * Waits for an activity to become available, then stops listening and asks the ad request manager
 * to show the request's banner in it.
 */
package app.mediation

import android.app.Activity
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

class MediationRequestActivityListener(
    private val mediationManager: MediationManager,
    private val request: MediationRequest
) : ContextReference.ActivityListener {
    override fun onActivityChanged(
        contextReference: ContextReference,
        activity: Activity?
    ) {
        // A null activity leaves the listener registered, so a later change can still show the
        // banner.
        if (activity == null) {
            return
        }

        // Stop listening once an activity is available
        MediationManager.contextReference(mediationManager).activityListeners.remove(this)

        // The listener is already removed at this point, so an activity change during the show
        // does not trigger it again.
        MediationManager.adRequestManager(mediationManager).showBannerInActivity(activity, request)
    }

}
