/*
 * Stand-in for the Play services' Preconditions, which are outside code that can't be had here:
 * only the checkNotNull that the event publisher calls.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
