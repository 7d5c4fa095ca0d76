/*
 * Holds one outcome under the object's own monitor: the first of set, setException or cancel wins,
 * and the later ones return false. Blocking get calls wait on that monitor until complete wakes
 * them. Tasks queued by addListener are taken out under the lock, and then run outside it, so
 * listener executors are never called while the lock is held.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed by hand, once: with a value, an exception or a cancel. Listeners run on their
 * executor when it completes, or right away when it already has.
 */
public class SettableFuture<V> implements Future<V> {

    /** Told the result, or the error, when the future completes. */
    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }

    /** A listener given as a function of the result and the error. */
    public static final class CompletionAction<V> implements Listener<V> {
        private final Listener<V> action;

        public CompletionAction(Listener<V> action) {
            this.action = action;
        }

        @Override
        public void onComplete(V result, Throwable error) {
            action.onComplete(result, error);
        }
    }

    private final List<Runnable> pending = new ArrayList<>();
    /**
     * These fields are written only in complete, under the lock, and once done is true they no
     * longer change.
     */
    private boolean done;
    private boolean cancelled;
    private V value;
    private Throwable exception;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V value) {
        return complete(value, null, false);
    }

    public boolean setException(Throwable throwable) {
        return complete(null, throwable, false);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, new CancellationException("Future was cancelled"), true);
    }

    private boolean complete(V newValue, Throwable newException, boolean cancel) {
        List<Runnable> toRun;
        synchronized (this) {
            // A second completion leaves the first in place, so set after cancel returns false and
            // the future stays cancelled.
            if (done) {
                return false;
            }
            value = newValue;
            exception = newException;
            cancelled = cancel;
            done = true;
            // Wakes every thread blocked in get.
            notifyAll();
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        // Runs outside the lock; each task only hands its listener to that listener's executor.
        for (Runnable runnable : toRun) {
            runnable.run();
        }
        return true;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once, so an early wakeup shortens the next wait: with a 2-second
        // timeout and a wakeup after 0.5 seconds, the loop waits the remaining 1.5 seconds.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private V result() throws ExecutionException {
        if (cancelled) {
            // cancel always stores a CancellationException, so the cast holds; it is thrown as it
            // is, not wrapped in an ExecutionException.
            throw (CancellationException) exception;
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return value;
    }

    public SettableFuture<V> addListener(Runnable listener, Executor executor) {
        // Wrapping the call in execute makes the listener run on its executor whether it was added
        // before or after completion.
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                pending.add(task);
                return this;
            }
        }
        task.run();
        return this;
    }

    public SettableFuture<V> addListener(Listener<V> listener, Executor executor) {
        // Reads value and exception under the lock, so the listener sees what complete wrote; for
        // a cancelled future the error is its CancellationException.
        return addListener(() -> {
            V result;
            Throwable error;
            synchronized (this) {
                result = value;
                error = exception;
            }
            listener.onComplete(result, error);
        }, executor);
    }

    /** Completes the other future the same way as this one, on the executor. */
    public void forwardTo(SettableFuture<V> other, Executor executor) {
        addListener((result, error) -> {
            // A cancelled source reaches other through setException, so other completes with an
            // error rather than as cancelled.
            if (error != null) {
                other.setException(error);
            } else {
                other.set(result);
            }
        }, executor);
    }
}
