package app.survey

import android.content.Context
import android.view.ViewGroup
import java.lang.ref.WeakReference

private fun newOverlayView(context: Context, presenter: OverlayPresenter): OverlayView {
    // Needs OverlayFactory and LoggerFactory initialized first; their lateinit values throw
    // otherwise.
    val view = OverlayView(context, OverlayFactory.config, LoggerFactory.logger(), OverlayFactory.eventSource)
    // Weak, so the presenter does not keep a removed view from being collected.
    presenter.viewRef = WeakReference(view)
    return view
}

/**
 * Shows a new overlay view inside the host's container.
 */
class ShowInContainerAction(val presenter: OverlayPresenter, val container: ViewGroup) : () -> Unit {
    override fun invoke() {
        val view = newOverlayView(container.context, presenter)
        // Set up before it joins the container, so it is shown with its close button already in
        // place.
        view.setup()
        // Fills the whole container.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

/**
 * Shows a new overlay view over the content of the context's activity.
 */
class ShowInContextAction(val presenter: OverlayPresenter, val context: Context) : () -> Unit {
    override fun invoke() {
        AttachViewAction(newOverlayView(context, presenter)).invoke()
    }
}
