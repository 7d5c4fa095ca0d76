/*
 * Builds a dark blue panel with a Close button pinned to its top end corner. setup must run before
 * closeButton is set or the button exists. A tap on the button removes the view from its parent
 * before it emits CLOSED, so listeners get the event after the panel is gone.
 */
package app.survey

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

/**
 * The survey overlay: a solid panel with a close button. Closing removes the view and emits
 * CLOSED.
 */
class OverlayView(
    context: Context,
    val placement: OverlayConfig,
    val logger: Logger,
    private val eventSource: EventSource,
) : RelativeLayout(context) {
    var closeButton: View? = null

    fun setup() {
        setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F))
        // As a clickable, focusable view, the panel takes touches and focus instead of the views
        // beneath it.
        isClickable = true
        isFocusable = true
        val button = Button(context)
        button.text = "Close"
        button.setOnClickListener {
            // destroy runs before emit, so a listener of CLOSED finds the view already out of its
            // parent.
            destroy()
            eventSource.emit(OverlayEvent.CLOSED)
        }
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(ALIGN_PARENT_END)
        })
        closeButton = button
    }

    /**
     * Multiplies by the screen density and truncates: 10 dp at density 2.75 gives 27.5, so 27 px.
     */
    fun toPixels(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    /**
     * With no ViewGroup parent, only the children are removed.
     */
    fun destroy() {
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
    }
}
