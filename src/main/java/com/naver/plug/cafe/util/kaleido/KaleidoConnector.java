package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;

import com.naver.kaleido.KaleidoClient;

/**
 * Holds the one connection to the Kaleido service.
 */
public final class KaleidoConnector {
    private static KaleidoClient client;

    private KaleidoConnector() {
    }

    public interface OnConnectListener {
        void onConnected(KaleidoClient client);
    }

    /**
     * Connects a new client, ending any earlier one, and hands it to the listener.
     */
    public static synchronized void connect(Activity activity, OnConnectListener listener) {
        disconnect();
        client = new KaleidoClient(activity);
        client.connect();
        listener.onConnected(client);
    }

    public static synchronized void disconnect() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }
}
