/*
 * Holds the optional, mutable callback listeners for survey lifecycle events, and can fill them
 * from an activity that implements any of the listener interfaces.
 */
package app.survey

import android.app.Activity
import app.callback.ClosedListener
import app.callback.OpenedListener
import app.callback.SurveyCompletedListener
import app.callback.SurveyNotAvailableListener
import app.callback.SurveyReceivedListener
import app.callback.UserNotEligibleListener
import app.callback.UserRejectedSurveyListener

data class PollfishListeners(
    var openedListener: OpenedListener? = null,
    var closedListener: ClosedListener? = null,
    var surveyCompletedListener: SurveyCompletedListener? = null,
    var surveyReceivedListener: SurveyReceivedListener? = null,
    var surveyNotAvailableListener: SurveyNotAvailableListener? = null,
    var userNotEligibleListener: UserNotEligibleListener? = null,
    var userRejectedSurveyListener: UserRejectedSurveyListener? = null
) {
    /**
     * Each check is independent, so an activity implementing several interfaces fills several
     * fields; fields whose interface it does not implement keep their current values instead of
     * being cleared.
     */
    fun setListenersFrom(context: Activity): Unit {
        if (context is OpenedListener) openedListener = context
        if (context is ClosedListener) closedListener = context
        if (context is SurveyCompletedListener) surveyCompletedListener = context
        if (context is SurveyReceivedListener) surveyReceivedListener = context
        if (context is SurveyNotAvailableListener)
            surveyNotAvailableListener = context
        if (context is UserNotEligibleListener) userNotEligibleListener = context
        if (context is UserRejectedSurveyListener)
            userRejectedSurveyListener = context
    }
}
