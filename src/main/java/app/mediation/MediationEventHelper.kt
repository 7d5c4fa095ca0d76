/*
 * Builds an analytics event record for a mediation request through the given reporter. It first
 * checks a separately passed ad type value for null and names it by expression in the error
 * message.
 */
package app.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

internal fun createRequestEvent(
    eventType: Constants.AdType?,
    expression: String,
    request: MediationRequest,
    reporterTarget: MediationEventReporter,
    analyticsEvent: AnalyticsEvent,
    adType: Constants.AdType
): EventRecord {
    // Fails when the ad type read through [expression] was null
    if (eventType == null) {
        throw NullPointerException("$expression must not be null")
    }

    return reporterTarget.createEvent(analyticsEvent, adType, request.placementId)
}
