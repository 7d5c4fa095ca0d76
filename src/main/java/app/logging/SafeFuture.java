/*
 * FutureTask whose get methods never throw InterruptedException. An interrupt is logged as a
 * warning, the thread's interrupt flag is set again, and null is returned in place of a result.
 * ExecutionException and TimeoutException still reach the caller.
 */
package app.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SafeFuture<T> extends FutureTask<T> {

    public static final String TAG = SafeFuture.class.getSimpleName();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public SafeFuture(Runnable runnable) {
        // The Runnable form always completes with a null result.
        super(runnable, null);
    }

    public SafeFuture(Callable<T> callable) {
        super(callable);
    }

    @Override
    protected void done() {
    }


    @Override
    public T get() throws ExecutionException {
        T result = null;
        try {
            result = super.get();
        } catch (InterruptedException e) {
            Log.w(TAG, "future.get() Interrupted on Thread " + Thread.currentThread().getName());
            // Catching the exception cleared the interrupt flag, so it is set again here; callers
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // Null here means either a null result or an interrupted wait, and callers cannot tell the
        // two apart.
        return result;
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit) throws ExecutionException, TimeoutException {
        T result = null;
        try {
            result = super.get(timeout, unit);
        } catch (InterruptedException e) {
            Log.w(TAG, "future.get() Interrupted on Thread " + Thread.currentThread().getName());
            // Same restore of the interrupt flag as the untimed get. An expired timeout still
            // throws TimeoutException and does not return null.
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
