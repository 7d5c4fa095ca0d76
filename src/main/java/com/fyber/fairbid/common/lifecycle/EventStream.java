package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Hands each event to every listener on the listener's executor; the first event also completes a future. A replaying
 * stream also hands a listener added later the events sent before it.
 */
public class EventStream<T> {

    public interface EventListener<T> {
        void onEvent(T event);
    }

    private static final class Registration<T> {
        final EventListener<? super T> listener;
        final Executor executor;

        Registration(EventListener<? super T> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }
    }

    /**
     * The list is also locked together with sent, so a listener added during a send on a replaying
     * stream neither misses the event nor gets it twice.
     */
    private final List<Registration<T>> listeners = new CopyOnWriteArrayList<>();
    private final SettableFuture<T> firstEventFuture = SettableFuture.create();
    /** The events sent so far, kept by a replaying stream only. */
    private final List<T> sent;

    private EventStream(boolean replaying) {
        sent = replaying ? new ArrayList<>() : null;
    }

    public static <T> EventStream<T> create() {
        return new EventStream<>(false);
    }

    /** A stream whose listeners also hear the events sent before they were added: an ad's, whose listeners come late. */
    public static <T> EventStream<T> createReplaying() {
        return new EventStream<>(true);
    }

    public void addListener(EventListener<? super T> listener, Executor executor) {
        Registration<T> registration = new Registration<>(listener, executor);
        List<T> past;
        synchronized (listeners) {
            listeners.add(registration);
            // The copy is made under the lock, so the replayed events are exactly those sent
            // before the listener joined.
            past = sent == null ? List.of() : new ArrayList<>(sent);
        }
        for (T event : past) {
            // Past events are handed to the listener's executor in the order they were sent.
            executor.execute(() -> listener.onEvent(event));
        }
    }

    public void sendEvent(T event) {
        // Only the first event completes this future. Later set calls return false.
        firstEventFuture.set(event);
        List<Registration<T>> current;
        synchronized (listeners) {
            if (sent != null) {
                sent.add(event);
            }
            current = new ArrayList<>(listeners);
        }
        for (Registration<T> registration : current) {
            registration.executor.execute(() -> registration.listener.onEvent(event));
        }
    }

    public SettableFuture<T> getFirstEventFuture() {
        return firstEventFuture;
    }
}
