package com.naver.plug.cafe.alarm;

import com.naver.kaleido.KaleidoClient;

/**
 * The alarm's state. No alarm view exists in this code: the alarm shows while it is enabled, the
 * target is live and messages are not stale.
 */
public final class LiveAlarmPresenter {
    private static final LiveAlarmPresenter instance = new LiveAlarmPresenter();

    private boolean enabled;
    private KaleidoClient client;
    private LiveAlarmMessage lastMessage;
    private boolean live;
    private boolean stale;

    private LiveAlarmPresenter() {
    }

    public static LiveAlarmPresenter getInstance() {
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void attachClient(KaleidoClient client) {
        this.client = client;
    }

    public synchronized KaleidoClient getClient() {
        return client;
    }

    public synchronized void onLive() {
        live = true;
    }

    public synchronized void handleMessage(LiveAlarmMessage message) {
        lastMessage = message;
    }

    public synchronized LiveAlarmMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * LiveAlarm calls this each time its messages cross the timeout, either way.
     */
    public synchronized void onStaleChanged() {
        stale = !stale;
    }

    public synchronized boolean isShowing() {
        return enabled && live && !stale;
    }
}
