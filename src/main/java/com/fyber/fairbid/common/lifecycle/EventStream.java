package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** Hands each event to every listener on the listener's executor; the first event also completes a future. */
public class EventStream<T> {

    public interface EventListener<T> {
        void onEvent(T event);
    }

    private static final class Registration<T> {
        final EventListener<T> listener;
        final Executor executor;

        Registration(EventListener<T> listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }
    }

    private final List<Registration<T>> listeners = new CopyOnWriteArrayList<>();
    private final SettableFuture<T> firstEventFuture = SettableFuture.create();

    public static <T> EventStream<T> create() {
        return new EventStream<>();
    }

    public void addListener(EventListener<T> listener, Executor executor) {
        listeners.add(new Registration<>(listener, executor));
    }

    public void sendEvent(T event) {
        firstEventFuture.set(event);
        for (Registration<T> registration : listeners) {
            registration.executor.execute(() -> registration.listener.onEvent(event));
        }
    }

    public SettableFuture<T> getFirstEventFuture() {
        return firstEventFuture;
    }
}
