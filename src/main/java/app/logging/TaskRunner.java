/*
 * Runs callables and runnables on shared executors chosen by ThreadType and reports results to a
 * ResultListener. execute wraps the callable in a SafeFuture and runs it on the executor for
 * currentThread. It then calls the listener inline when both thread types are equal, or posts it
 * to the executor for onThread otherwise. One lazily created instance owns a DefaultExecutors.
 */
package app.logging;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/*
 * This class uses given executors to run operation and call listeners with result.
 * */
public class TaskRunner {

    private final ExecutorProvider executors;

    private volatile static TaskRunner instance;

    private TaskRunner() {
        executors = new DefaultExecutors();
    }

    /**
     * synchronized, together with the volatile field, makes concurrent first calls create only one
     * TaskRunner.
     */
    public static synchronized TaskRunner getInstance() {
        if (instance == null) {

            instance = new TaskRunner();
        }
        return instance;
    }

    private <T> void notifyError(final ThreadType currentThread, final ThreadType onThread, final Exception e, final ResultListener<T> resultcallback) {
        if (resultcallback == null) {
            return;
        }

        // When the thread types match, the listener runs right on the worker thread, skipping a
        // second hop.
        if (currentThread == onThread) {
            resultcallback.onFailure(e);
            return;
        }
        getExecutor(onThread).execute(() -> resultcallback.onFailure(e));
    }


    private <T> void notifyResult(final ThreadType currentThread, final ThreadType onThread, T result, ResultListener<T> resultcallback) {
        if (resultcallback == null) {
            return;
        }
        if (currentThread == onThread) {
            resultcallback.onSuccess(result);
            return;
        }
        getExecutor(onThread).execute(() -> resultcallback.onSuccess(result));
    }

    private void runAndNotify(final SafeFuture safeFuture, final ThreadType currentThread, final ThreadType onThread, final ResultListener resultcallback) {
        try {
            // Any exception from run or get goes to onFailure instead of onSuccess.
            safeFuture.run();
            Object result = safeFuture.get();
            notifyResult(currentThread, onThread, result, resultcallback);
        } catch (Exception e) {
            notifyError(currentThread, onThread, e, resultcallback);
        }
    }

    /**
     * Returns the future at once; with a null listener the outcome is simply not reported.
     */
    public <T> SafeFuture<T> execute(final ThreadType currentThread, final ThreadType onThread, final Callable<T> callable, final ResultListener<T> resultcallback) {
        SafeFuture<T> future = new SafeFuture<>(callable);
        getExecutor(currentThread).execute(() -> runAndNotify(future, currentThread, onThread, resultcallback));
        return future;
    }


    public SafeFuture<?> submit(final ThreadType currentThread, final Runnable runnable) {
        final SafeFuture<?> future = new SafeFuture<>(runnable);
        getExecutor(currentThread).submit(future);
        return future;
    }

    /**
     * Each branch casts executors to DefaultExecutors, since ExecutorProvider declares no getters.
     */
    ExecutorService getExecutor(ThreadType threadType) {
        // Chosen by constant position: the first runs on the io pool, the third on the main executor, all others on the disk executor.
        switch (threadType.ordinal()) {
            case 0:
                return ((DefaultExecutors) executors).getIoExecutor();
            case 2:
                return ((DefaultExecutors) executors).getMainExecutor();
            default:
                return ((DefaultExecutors) executors).getDiskExecutor();
        }
    }

    /**
     * Always posts to the main executor, even when the caller is already on it.
     */
    public void runOnMain(Runnable runnable) {
        getExecutor(ThreadType.MAIN).execute(runnable);
    }

}
