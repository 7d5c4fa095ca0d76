/*
 * Provides no-op activity lifecycle callbacks as a base class. Subclasses can override only
 * resume, pause and destroy; the create, start, stop and save-state callbacks are final and always
 * stay empty.
 */
package app.mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity lifecycle callbacks that do nothing; subclasses may override the open ones.
 */
open class EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    /**
     * Final, so no subclass can react to creation, start, stop or saving state.
     */
    final override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    final override fun onActivityStarted(activity: Activity) {}
    final override fun onActivityStopped(activity: Activity) {}
    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
