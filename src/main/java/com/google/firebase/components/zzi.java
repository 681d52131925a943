package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map.Entry;

/**
 * The task that hands one event to one subscribed handler.
 */
final class zzi implements Runnable {
    private final Entry entry;
    private final Event event;

    private zzi(Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    static Runnable zza(Entry entry, Event event) {
        return new zzi(entry, event);
    }

    @Override
    public void run() {
        zzh.access$2300(entry, event);
    }
}
