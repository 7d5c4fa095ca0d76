/*
 * Holds one Android Context in a volatile field and pushes it to registered listeners. setContext
 * stores it and then calls every listener in the copy-on-write set, so listeners may be added or
 * removed while it loops.
 */
package app.context;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {

    private volatile Context context;
    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(@NonNull ContextListener listener) {
        // A listener added after setContext still gets the current context once, before it joins
        // the set; nothing is called while the context is null.
        if (context != null) {
            listener.onContext(context);
        }

        listeners.add(listener);
    }

    /**
     * Later listeners get no call until setContext runs again; those already registered are not
     * told.
     */
    public void clearContext() {
        context = null;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;

        for (ContextListener listener : listeners) {
            listener.onContext(context);
        }
    }

    public Context getContext() {
        return context;
    }

    public void removeListener(@NonNull ContextListener listener) {
        listeners.remove(listener);
    }
}
