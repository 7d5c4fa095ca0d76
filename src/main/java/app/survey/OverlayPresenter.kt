/*
 * Shows and removes a survey overlay, either by launching an overlay activity from a host context
 * or by showing it inside a given container view. The secondary constructor that is used picks the
 * mode. Context, container and view are all held only through weak references. Two inputs drive
 * it: overlay events from the event source (shown, closed, dismissed, failed) and ready signals
 * from the state manager. Any earlier view is destroyed before a new overlay is shown.
 */
package app.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import com.pollfish.internal.PollfishOverlayActivity
import java.lang.ref.WeakReference

class OverlayPresenter(
    private val stateManager: StateManager,
    private val eventSource: EventSource,
) {

    constructor(
        stateManager: StateManager,
        eventSource: EventSource,
        context: Context,
    ) : this(stateManager, eventSource) {
        // In activity mode the same context serves both for showing the view and as the host that
        // starts the overlay activity; setContext can later replace contextRef but never hostRef.
        contextRef = WeakReference(context)
        hostRef = WeakReference(context)
        mode = OverlayMode.ACTIVITY
    }

    constructor(
        stateManager: StateManager,
        eventSource: EventSource,
        container: ViewGroup,
    ) : this(stateManager, eventSource) {
        // Embedded mode leaves contextRef empty until prepareContainer takes it from the
        // container, so registerStateListener adds nothing before then.
        containerRef = WeakReference(container)
        mode = OverlayMode.EMBEDDED
    }

    private var containerRef: WeakReference<ViewGroup>? = null
    internal var viewRef: WeakReference<OverlayView>? = null
    internal var contextRef: WeakReference<Context>? = null
    private var hostRef: WeakReference<Context>? = null
    /**
     * Stays null when only the primary constructor is used, so ready signals and SHOWN events then
     * do nothing.
     */
    private var mode: OverlayMode? = null

    private val eventListener = Listener<SurveyEvent> {
        if (it is OverlayEvent) {
            handleEvent(it)
        }
    }

    private val stateListener = Listener<Boolean> {
        // A null signal counts as not ready, and a ready signal is acted on only while the state
        // manager is also in its Ready state.
        val ready = it ?: false
        if (ready && stateManager.currentState() is StateManager.State.Ready) {
            when (mode) {
                OverlayMode.EMBEDDED -> {
                    // The old view is destroyed and the container cleared before the next overlay
                    // is shown in it.
                    destroyView()
                    prepareContainer()
                }
                OverlayMode.ACTIVITY -> {
                    showActivity()
                }
                else -> {}
            }
        }
    }

    // the listeners above must exist before they are registered
    init {
        registerListeners()
    }

    fun setContext(context: Context) {
        this.contextRef = WeakReference(context)
    }

    private fun handleEvent(event: OverlayEvent) {

        when (event) {

            OverlayEvent.SHOWN -> {
                // delete previous instance
                destroyView()

                when (mode) {

                    OverlayMode.EMBEDDED -> {
                        val container = containerRef?.get()
                        if (container != null)
                            // Nothing is shown if the container has already been collected.
                            post(container, ShowInContainerAction(this, container))
                    }

                    OverlayMode.ACTIVITY -> {
                        val context = contextRef?.get()
                        if (context != null)
                            // Nothing is shown if the context has already been collected.
                            runOnMainThread(context, ShowInContextAction(this, context))
                    }

                    else -> {}
                }
            }

            OverlayEvent.CLOSED -> {
                // The view is destroyed and the overlay activity of the remembered context, if it
                // was not collected, is finished.
                destroyView()
                contextRef?.get()?.closeOverlay()
            }

            // delete previous instance
            OverlayEvent.DISMISSED, OverlayEvent.FAILED -> {
                destroyView()
            }

            else -> {}

        }

    }

    private fun prepareContainer() {
        if (mode != OverlayMode.EMBEDDED) return
        val container = containerRef?.get() ?: return
        container.clean()
        // Records the container's context so that CLOSED handling and registerStateListener have a
        // context in embedded mode.
        contextRef = WeakReference(container.context)
    }

    private fun showActivity() {
        val context = hostRef?.get() ?: return
        val intent = Intent(context, PollfishOverlayActivity::class.java)
        // Before Android R the host activity's system UI visibility flags are passed along under
        // "ui_visibility"; a host that is not an Activity skips this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            (context as? Activity)?.window?.decorView?.let {
                intent.putExtra("ui_visibility", it.systemUiVisibility)
            }
        }
        context.startActivity(intent)
        destroyView()
    }

    fun destroyView() {
        // Returns early when no view is recorded or it was collected; otherwise destruction is
        // posted to the view and the reference is cleared at once, so a second call does nothing.
        val view = viewRef?.get() ?: return
        post(view) { view.destroy() }
        viewRef = null
    }

    fun registerListeners() {
        stateManager.observers().add(stateListener)
        stateManager.observers().contains(stateListener)
        eventSource.register(eventListener)
        eventSource.listen(eventListener)
    }

    internal fun registerStateListener() {
        // Adds the state listener only while a context is still held and the listener is not
        // already among the observers.
        if (contextRef?.get() != null && !stateManager.observers()
                .contains(stateListener)
        ) {
            stateManager.observers().add(stateListener)
        }
    }

}
