package app.survey

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.pollfish.internal.PollfishOverlayActivity

fun post(view: View, action: () -> Unit) {
    view.post(action)
}

fun runOnMainThread(context: Context, action: () -> Unit) {
    // Always queued, even when called on the main thread, so the action runs after the current
    // work.
    Handler(context.mainLooper).post(action)
}

/**
 * Finishes the overlay activity; a view in a container is removed by the presenter.
 */
fun Context.closeOverlay() {
    // Any other context is left alone.
    if (this is PollfishOverlayActivity) finish()
}

fun ViewGroup.clean() {
    removeAllViews()
}
