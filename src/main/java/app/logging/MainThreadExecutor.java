/*
 * An ExecutorService whose execute posts each task to a Handler on the main looper; submit and
 * invokeAll from AbstractExecutorService wrap their tasks and go through execute. The shutdown
 * methods do nothing and report neither shutdown nor termination, and awaitTermination returns
 * false at once without waiting.
 */
package app.logging;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each task on the main looper. It is shared for the whole process, so it never shuts down.
 */
public class MainThreadExecutor extends AbstractExecutorService {

    public static MainThreadExecutor create() {
        return new MainThreadExecutor();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
        // Posting queues the task even when called on the main thread, so it never runs inline.
        handler.post(command);
    }

    @Override
    public void shutdown() {
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) {
        return false;
    }
}
