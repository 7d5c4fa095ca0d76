/*
 * Builds one scheduled pool of four daemon threads through the holder idiom, on the first
 * getInstance call, and hands that same pool to every caller after that.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The SDK's shared background executor. */
public final class ExecutorPool {
    private static final int THREADS = 4;

    private ExecutorPool() {
    }

    private static final class Holder {
        static final ScheduledThreadPoolExecutor INSTANCE = new ScheduledThreadPoolExecutor(THREADS, runnable -> {
            Thread thread = new Thread(runnable, "FairBid-Background");
            // Daemon threads don't keep the JVM alive once other threads end.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ScheduledThreadPoolExecutor getInstance() {
        return Holder.INSTANCE;
    }
}
