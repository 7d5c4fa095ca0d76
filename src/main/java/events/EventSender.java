package events;

/**
 * The app's event sender, installed through EventSenderFactoryHolder once a user is registered. Nothing in the
 * program sends an event through it yet, so it has no members.
 */
public class EventSender {

    /**
     * It has no state, so any instance does the same as another.
     */
    public EventSender() {
    }
}
