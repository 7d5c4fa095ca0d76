/*
 * Exposes one ContextHolder, created when the class loads and shared by every caller; getContext
 * reads that holder's current context.
 */
package appcontext;

import android.content.Context;

import app.context.ContextHolder;

/**
 * A static door to the app's one ContextHolder.
 */
public final class ContextProvider {

    private static final ContextHolder HOLDER = new ContextHolder();

    private ContextProvider() {
    }

    public static ContextHolder getHolder() {
        return HOLDER;
    }

    public static Context getContext() {
        return HOLDER.getContext();
    }
}
