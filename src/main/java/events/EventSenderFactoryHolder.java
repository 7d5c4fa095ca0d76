package events;

/**
 * Holds the event sender that is in force; none until a user is registered.
 */
public final class EventSenderFactoryHolder {

    /**
     * Null until setFactory runs. Volatile so other threads see the sender once it is set.
     */
    private static volatile EventSender factory;

    private EventSenderFactoryHolder() {
    }

    public static void setFactory(EventSender eventSender) {
        factory = eventSender;
    }

    public static EventSender getFactory() {
        return factory;
    }
}
