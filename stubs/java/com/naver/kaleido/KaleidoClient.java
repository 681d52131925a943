/*
 * Stand-in for the Kaleido service's client, which is outside code that can't be had here. It
 * keeps only whether it is connected; no service is reached.
 */
package com.naver.kaleido;

import android.content.Context;

public class KaleidoClient {
    private final Context context;
    private boolean connected;

    public KaleidoClient(Context context) {
        this.context = context;
    }

    public synchronized void connect() {
        connected = true;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
