/*
 * Wraps the default thread factory and names each new thread prefix-th-N, with N counting from 1
 * per factory; prefix "io" yields io-th-1, io-th-2 and so on.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;
    private final AtomicInteger counter;
    private final String prefix;

    public NamedThreadFactory(@NonNull String prefix) {
        this.prefix = prefix;
        this.delegate = Executors.defaultThreadFactory();
        this.counter = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = this.delegate.newThread(r);
        // AtomicInteger keeps the numbers unique when a pool creates threads concurrently.
        int count = this.counter.incrementAndGet();
        thread.setName(this.prefix + "-th-" + count);
        return thread;
    }
}
