package app.survey

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

sealed class ViewModelEvent {
    class Error(val exception: Exception) : ViewModelEvent()
}

/**
 * Logs the errors the survey view reports.
 */
class SurveyViewModel(private val logger: Logger) {
    fun emit(event: ViewModelEvent) {
        // Only Error events are logged, always at ERROR level.
        if (event is ViewModelEvent.Error) logger.logError(ErrorEvents.Error(event.exception))
    }
}

/**
 * The parts of the survey's view: the panel and web layouts in their container and the web view.
 */
class SurveyView(val viewModel: SurveyViewModel) {
    var webView: WebView? = null
    var panelLayout: View? = null
    var webLayout: View? = null
    var surveyPanelContainer: ViewGroup? = null

    /**
     * A web view without a parent is left as it is.
     */
    fun detachWebView(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
    }
}
