/*
 * Callback that EventBus invokes, on the subscribed executor, for each delivered event.
 */
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
