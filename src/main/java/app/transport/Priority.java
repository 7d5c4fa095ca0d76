package app.transport;

/**
 * Priorities that PriorityMapping codes as integers.
 */
public enum Priority {
    /**
     * Declaration order is not rank: VERY_LOW sits between DEFAULT and HIGHEST.
     */
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
