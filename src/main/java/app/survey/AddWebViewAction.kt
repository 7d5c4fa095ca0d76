/*
 * Defers adding the survey view's web view to the layout until invoked.
 */
package app.survey

import android.widget.RelativeLayout

class AddWebViewAction(
    val layout: RelativeLayout,
    val surveyView: SurveyView,
) : () -> Unit {
    override fun invoke() {
        layout.addView(surveyView.webView)
    }
}
