package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

import com.fyber.fairbid.common.concurrency.PauseSignal;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the app's context and the activity in the foreground, and tells listeners when it changes. */
public class ContextReference {

    /** Told each new foreground activity (null when none is in the foreground). */
    public interface ActivityListener {
        void onActivityChanged(ContextReference contextReference, Activity activity);
    }

    /** The listeners told of foreground activity changes. */
    public final List<ActivityListener> activityListeners = new CopyOnWriteArrayList<>();

    /** Paused while the app is in the background. */
    public final PauseSignal backgroundSignal = new PauseSignal();

    private volatile Context applicationContext;
    /**
     * Weak, so a finished activity can be collected; get returns null then, as it does when none
     * was set.
     */
    private volatile WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    /** Adds a listener told of each foreground activity change. */
    public void addActivityListener(ActivityListener listener) {
        activityListeners.add(listener);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        // Only the application context is kept, so no activity or service is held through it.
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    public void setForegroundActivity(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
        // The first foreground activity supplies the context when none was set; a later one never
        // replaces it.
        if (activity != null && applicationContext == null) {
            setApplicationContext(activity);
        }
        // Listeners run on the caller's thread in the order they were added. The copy-on-write
        // list lets them be added during the loop; one added then is not called this time.
        for (ActivityListener listener : activityListeners) {
            listener.onActivityChanged(this, activity);
        }
    }
}
