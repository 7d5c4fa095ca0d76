package events;

/**
 * The app's event sender, installed through EventSenderFactoryHolder once a user is registered. No file sends an
 * event through it yet, so it has no members.
 */
public class EventSender {

    public EventSender() {
    }
}
