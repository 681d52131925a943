/*
 * Drives EventBus from its own package. Events published before publishing is enabled are held,
 * then delivered in publish order once it is enabled. Each event goes to its handlers through the
 * executor they subscribed with, or through the bus's own executor. After an unsubscribe, that
 * type's later events reach nobody. Null events, types, handlers and executors are all refused
 * with NullPointerException.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/**
 * The publisher driven from its own package, as its loader drives it.
 */
public class EventBusTest {

    @Test
    public void eventsWaitUntilReadyThenGoToEachHandlerOnItsExecutor() {
        List<String> seen = new ArrayList<>();
        Executor direct = Runnable::run;
        // Logs a marker before running each task, so the log shows which deliveries went through
        // this executor.
        Executor tagged = task -> {
            seen.add("tagged:");
            task.run();
        };
        EventBus publisher = new EventBus(direct);
        EventHandler<String> strings = event -> seen.add("string " + event.getPayload());
        EventHandler<Integer> numbers = event -> seen.add("number " + event.getPayload());
        publisher.subscribe(String.class, strings);
        publisher.subscribe(Integer.class, tagged, numbers);

        publisher.publish(new Event<>(String.class, "early"));
        publisher.publish(new Event<>(Integer.class, 1));
        // Nothing is delivered before enabling, so both events are held.
        assertEquals(0, seen.size());

        publisher.enablePublishingAndFlushPending();
        // The held String goes straight to its handler through the bus's direct executor, and the
        // Integer passes through tagged first, in publish order.
        assertEquals(Arrays.asList("string early", "tagged:", "number 1"), seen);

        publisher.publish(new Event<>(String.class, "late"));
        publisher.unsubscribe(Integer.class, numbers);
        publisher.publish(new Event<>(Integer.class, 2));
        // Only "string late" is added: after the unsubscribe, Integer 2 has no handler, and tagged
        // is not called again either.
        assertEquals(Arrays.asList("string early", "tagged:", "number 1", "string late"), seen);

        // Each call must throw NullPointerException; a call that returns normally reaches fail.
        for (Runnable call : new Runnable[] {() -> publisher.publish(null), () -> new Event<>(null, "x"),
                () -> publisher.subscribe(String.class, null), () -> publisher.subscribe(String.class, null, strings)}) {
            try {
                call.run();
                fail("accepted a null");
            } catch (NullPointerException expected) {
            }
        }
    }
}
