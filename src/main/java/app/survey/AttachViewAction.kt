/*
 * Attaches an OverlayView to its Activity's content area at full size whenever this action is
 * invoked. It first detaches the view from any earlier parent and removes its close button, then
 * calls setup, adds the view and moves it to the front with focus. Middle placements get a top
 * margin, and any failure is logged rather than thrown.
 */
package app.survey

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.api.Position

class AttachViewAction(val view: OverlayView) : () -> Unit {
    override fun invoke() {
        try {
            // A view can have only one parent, and adding it while it still has one throws, so it
            // is detached first.
            if (view.parent != null) {
                val viewGroup = view.parent as ViewGroup
                viewGroup.removeView(view)
            }

            // A failure here is only logged as a warning, so attaching continues.
            try {
                val closeButton = view.closeButton
                if (closeButton != null) {
                    view.removeView(closeButton)
                }
            } catch (e: Exception) {
                view.logger.log(Report.Level.WARNING, ErrorEvents.Warning(e))
            }
            // The cast fails unless the context is an Activity; the outer catch then logs it as an
            // error.
            view.setup()
            (view.context as Activity).addContentView(
                view,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    // Middle placements are shifted down by twice the padding
                    if (view.placement.position() == Position.MIDDLE_RIGHT || view.placement.position() == Position.MIDDLE_LEFT) {
                        // Only the top margin is set; for example a padding of 8 becomes
                        // toPixels(16).
                        setMargins(
                            0,
                            view.toPixels(view.placement.padding() * 2),
                            0,
                            0
                        )
                    }
                })
            view.requestFocus()
            view.requestLayout()
            view.bringToFront()
        } catch (e: Exception) {
            view.logger.logError(ErrorEvents.Error(e))
        }
    }
}
