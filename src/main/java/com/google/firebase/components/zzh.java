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

class zzh implements Publisher, Subscriber {
    private final Executor zzc;
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza;
    private Queue<Event<?>> zzb;

    zzh(Executor executor) {
        this.zza = new HashMap();
        this.zzb = new ArrayDeque();
        this.zzc = executor;
    }

    /**
     * While the queue exists, events are held in arrival order; once zza() clears it, events go
     * straight to their handlers' executors.
     */
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        // The handler set is read outside the lock; ConcurrentHashMap iteration tolerates
        // concurrent subscribe or unsubscribe without ConcurrentModificationException.
        Iterator it = zza(event).iterator();
        while (it.hasNext()) {
            Entry<EventHandler<Object>, Executor> entry = (Entry) it.next();
            ((Executor) entry.getValue()).execute(zzi.zza(entry, event));
        }
    }

    static void access$2300(Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers;
        handlers = (Map) this.zza.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // One handler map per event type; subscribing the same handler again replaces its
        // executor.
        if (!this.zza.containsKey(type)) {
            this.zza.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.zza.get(type)).put(handler, executor);
    }

    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.zzc, handler);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.zza.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = (ConcurrentHashMap) this.zza.get(type);
            handlers.remove(handler);
            // Removes the type once its last handler is gone, so the map holds only types with
            // handlers.
            if (handlers.isEmpty()) {
                this.zza.remove(type);
            }
        }
    }

    /**
     * Runs once: the queue is detached under the lock and replayed outside it, so publish now
     * delivers directly. Later calls do nothing.
     */
    final void zza() {
        Queue queue = null;
        synchronized (this) {
            if (this.zzb != null) {
                queue = this.zzb;
                this.zzb = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }
}
