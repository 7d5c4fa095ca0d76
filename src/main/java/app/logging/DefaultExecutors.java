/*
 * Creates the shared executors once, in a static initializer, and returns them from getters, so
 * every instance hands out the same objects: a fixed io pool with one thread per available
 * processor, a single-thread disk executor and a MainThreadExecutor.
 */
package app.logging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DefaultExecutors implements ExecutorProvider {

    private static final ExecutorService ioExecutor;

    public ExecutorService getMainExecutor() {
        return mainExecutor;
    }

    private static final ExecutorService diskExecutor;

    public ExecutorService getDiskExecutor() {
        return diskExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    private static final ExecutorService mainExecutor;

    static {
        int threadCount = Runtime.getRuntime().availableProcessors();

        Executors.newScheduledThreadPool(
                threadCount,
                new NamedThreadFactory("scheduled")
        );

        ioExecutor = Executors.newFixedThreadPool(
                threadCount,
                new NamedThreadFactory("io")
        );

        // One thread means disk tasks run one at a time, in submission order.
        diskExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory("diskIO")
        );

        mainExecutor = new MainThreadExecutor();
    }

}
