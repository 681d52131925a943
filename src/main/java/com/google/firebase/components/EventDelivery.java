/*
 * Wraps one handler entry and one event in a Runnable, so EventBus can hand delivery to the
 * handler's own executor. Running it calls EventBus.deliver, which invokes that handler.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map.Entry;

/**
 * The task that hands one event to one subscribed handler.
 */
final class EventDelivery implements Runnable {
    private final Entry entry;
    private final Event event;

    private EventDelivery(Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    static Runnable of(Entry entry, Event event) {
        return new EventDelivery(entry, event);
    }

    @Override
    public void run() {
        EventBus.deliver(entry, event);
    }
}
