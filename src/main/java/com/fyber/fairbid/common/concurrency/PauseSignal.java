/*
 * Keeps one shared paused flag and tells every registered listener only when the flag actually
 * changes, so a repeated pause or resume tells no one.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/** Tells its listeners when the work it guards pauses and resumes. */
public class PauseSignal {
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * A copy-on-write set lets listeners be added while a notification loop runs, and holds each
     * listener once.
     */
    public final Collection<Listener> listeners = new CopyOnWriteArraySet<>();

    public interface Listener {
        void onResume(PauseSignal pauseSignal);

        void onPause(PauseSignal pauseSignal);
    }

    public void pause() {
        // compareAndSet lets only one of two racing pause calls notify.
        if (isPaused.compareAndSet(false, true)) {
            for (Listener listener : listeners) {
                listener.onPause(this);
            }
        }
    }

    public void resume() {
        if (isPaused.compareAndSet(true, false)) {
            for (Listener listener : listeners) {
                listener.onResume(this);
            }
        }
    }
}
