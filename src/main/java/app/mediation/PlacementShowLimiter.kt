/*
 * Lets each placement pass once for the life of this object, and only when its default ad unit is
 * first-request-only and the request is not a test-suite, auto or refresh request.
 */
package app.mediation

import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

object PlacementShowLimiter {
    private val shownIds = LinkedHashSet<Int>()
    @Synchronized
    fun tryMarkShown(mediationRequest: MediationRequest, placement: Placement): Boolean {
        // For example, placement id 5 passes on the first qualifying call, and every later call
        // returns false.
        val shouldShow = !mediationRequest.isTestSuiteRequest && placement.defaultAdUnit.firstRequestOnly && !mediationRequest.isAutoRequest && !mediationRequest.isRefresh && !shownIds.contains(placement.id)
        if (shouldShow) {
            // remember the placement so this passes only once per placement
            shownIds.add(placement.id)
        }
        return shouldShow
    }

}
