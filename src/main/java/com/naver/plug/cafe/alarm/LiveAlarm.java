/*
 * Static entry points for the live-broadcast alarm, each of which returns at once when
 * StreamingFeature.isSupported() is false. Connecting through KaleidoConnector triggers a
 * live-status request for the configured target, and the connected client is handed to
 * LiveAlarmPresenter only when the server reports the target as live. The presenter holds the last
 * message. isMessageExpired compares a message's timestamp with timeoutMillis and keeps a shared
 * stale flag in step, notifying the presenter whenever that flag flips.
 */
package com.naver.plug.cafe.alarm;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.LiveStatusRequests;
import com.naver.plug.cafe.ui.streaming.StreamingFeature;
import com.naver.plug.cafe.util.kaleido.KaleidoConnector;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class LiveAlarm {
    // 알람 타임아웃 시간 (밀리초)
    // 이 시간 이상 메시지를 받지 못하면 타임아웃된 것 처럼 간주된다.
    public static int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(32);

    // 타임아웃 상태 유무
    private static boolean stale = false;

    /**
     * One shared listener is used for every connect call, so each successful connection issues its
     * own live-status request.
     */
    private static KaleidoConnector.OnConnectListener kaleidoListener = new KaleidoConnector.OnConnectListener() {
        @Override
        public void onConnected(final KaleidoClient client) {
            LiveStatusRequests.getLiveStatus(SdkConfig.getLiveTarget(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    // 서버에서 isLive:true 일때만 적용
                    if (response instanceof Responses.LiveStatus) {
                        if (((Responses.LiveStatus) response).live) {
                            // A non-live response or a response of another type leaves the client
                            // unattached.
                            LiveAlarmPresenter.getInstance().attachClient(client);
                        }
                    }
                }
            });
        }
    };

    // connect
    public static void connectKaleido(Context context) {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        // KaleidoConnector.connect needs an Activity, so a null context or any other Context is
        // silently ignored.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        KaleidoConnector.connect((Activity) context, kaleidoListener);
    }

    // 메시지 처리
    public static void handleMessage(LiveAlarmMessage message) {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        LiveAlarmPresenter.getInstance().handleMessage(message);
    }

    public static void refreshLiveStatus() {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        LiveStatusRequests.getLiveStatus(SdkConfig.getLiveTarget(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.LiveStatus) {
                    if (((Responses.LiveStatus) response).live) {
                        // Only a live response notifies the presenter; other responses are
                        // ignored.
                        LiveAlarmPresenter.getInstance().onLive();
                    }
                }
            }
        });
    }

    // Alarm 비활성화/활성화
    public static void setEnabled(boolean enabled) {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        LiveAlarmPresenter.getInstance().setEnabled(enabled);
    }

    public static void disconnectKaleido() {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        KaleidoConnector.disconnect();
    }

    // Alarm 활성화 및 connect
    public static void activate(Context context, boolean connect) {
        if (!StreamingFeature.isSupported()) {
            return;
        }

        // The alarm is enabled even when connect is false, so a caller can enable it now and
        // connect later.
        LiveAlarmPresenter.getInstance().setEnabled(true);
        if (connect) {
            connectKaleido(context);
        }
    }

    public static boolean isExpired() {
        LiveAlarmMessage msg = null;
        if (StreamingFeature.isSupported()) {
            msg = LiveAlarmPresenter.getInstance().getLastMessage();
        } else {
            // Without streaming support, every message counts as expired.
            return true;
        }

        return isMessageExpired(msg);
    }

    public static boolean isMessageExpired(LiveAlarmMessage msg) {
        if (!StreamingFeature.isSupported()) {
            return true;
        }

        if (msg == null) {
            return true;
        }

        // A message whose timestamp is null is reported as expired without touching stale.
        boolean expired = true;
        if (msg.timestamp != null) {
            try {
                Long timestamp = Long.valueOf(msg.timestamp);
                // The flag flips only when the staleness computed now differs from the stored one.
                // For example, a message stamped 40000 ms ago exceeds 32000, so a false stale
                // becomes true and onStaleChanged fires once; later checks of the same message
                // fire nothing.
                if (System.currentTimeMillis() - timestamp > timeoutMillis != stale) {
                    stale = !stale;
                    LiveAlarmPresenter.getInstance().onStaleChanged();
                }
                // The clock is read again, so near the 32000 ms boundary this result can differ
                // from the one that set stale.
                expired = System.currentTimeMillis() - timestamp > timeoutMillis;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // A timestamp that is not a decimal long counts as expired and leaves stale
                // unchanged.
                return true;
            }
        }

        return expired;
    }
}
