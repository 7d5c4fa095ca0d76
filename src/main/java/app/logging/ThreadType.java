package app.logging;

/**
 * Which thread a task runs on.
 */
public enum ThreadType {
    /**
     * Execute on Network thread.
     */
    NETWORK,
    /**
     * Execute on IO thread.
     */
    IO,
    /**
     * Execute on Main thread.
     */
    MAIN
}
