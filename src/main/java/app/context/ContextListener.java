package app.context;

import android.content.Context;

/**
 * Told by ContextHolder of each Context it is given.
 */
public interface ContextListener {

    /**
     * May be called more than once, once for each context handed in.
     */
    void onContext(Context context);
}
