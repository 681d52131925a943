/*
 * Routes each published event to the handlers subscribed to its exact event class, running every
 * handler on the executor it was registered with. Subscriptions are kept in a map from event class
 * to a concurrent map of handler to executor, and the bus's own monitor guards changes to that
 * map. Until enablePublishingAndFlushPending() is called, publish only queues events. That call
 * detaches the queue under the lock and republishes its events in arrival order, and from then on
 * publish dispatches directly.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    /**
     * Outer map is changed only under the bus lock; each inner map is concurrent so publish can
     * iterate it after the lock is released.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap;
    /**
     * Non-null only before publishing is enabled; null afterwards marks direct dispatch.
     */
    private Queue<Event<?>> pendingEvents;

    EventBus(Executor executor) {
        this.handlerMap = new HashMap();
        this.pendingEvents = new ArrayDeque();
        this.defaultExecutor = executor;
    }

    /**
     * While the queue exists, events are held in arrival order; once
     * enablePublishingAndFlushPending() clears it, events go straight to their handlers' executors.
     */
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock; iterating a ConcurrentHashMap entry set tolerates
        // concurrent subscribe and unsubscribe calls.
        Iterator it = getHandlers(event).iterator();
        while (it.hasNext()) {
            Entry<EventHandler<Object>, Executor> entry = (Entry) it.next();
            entry.getValue().execute(EventDelivery.of(entry, event));
        }
    }

    /**
     * Calls the handler held as the entry's key with the event, on whatever thread invokes this
     * method.
     */
    static void deliver(Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        // Lookup uses the exact class from getType(), so handlers subscribed to a supertype are
        // not matched; a type with no handlers yields an empty set.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.handlerMap.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(type);
            handlers.remove(handler);
            // Dropping emptied inner maps keeps handlerMap limited to types that still have at
            // least one handler.
            if (handlers.isEmpty()) {
                this.handlerMap.remove(type);
            }
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue queue = null;
        synchronized (this) {
            // Only the first call finds a queue; later calls see null and do nothing.
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                // pendingEvents is already null here, so each queued event goes straight to its
                // handlers.
                publish((Event) it.next());
            }
        }
    }
}
