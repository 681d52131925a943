/*
 * Accepts events for delivery to the handlers subscribed to their type.
 */
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
