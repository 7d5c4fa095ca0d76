/*
 * Removes the survey's panel and web layouts from their container, passes the web view to
 * detachWebView, then asks the container to lay out again.
 */
package app.survey

class RemoveViewsAction(val surveyView: SurveyView) : () -> Unit {

    override fun invoke() {
        try {
            if (surveyView.panelLayout != null) {
                surveyView.surveyPanelContainer?.removeView(surveyView.panelLayout)
            }
            if (surveyView.webLayout != null) {
                surveyView.surveyPanelContainer?.removeView(surveyView.webLayout)
            }
            if (surveyView.webView != null) {
                surveyView.detachWebView(surveyView.webView!!)
            }
            surveyView.surveyPanelContainer?.requestLayout()
        } catch (ex: Exception) {
            surveyView.viewModel.emit(ViewModelEvent.Error(ex))
        }
    }
}
