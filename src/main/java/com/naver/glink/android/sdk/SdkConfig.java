package com.naver.glink.android.sdk;

/**
 * What the app sets: the live target it follows, and the base URL of the live-status server.
 */
public final class SdkConfig {
    private static volatile String liveTarget;
    private static volatile String liveStatusServer;

    private SdkConfig() {
    }

    public static String getLiveTarget() {
        return liveTarget;
    }

    public static void setLiveTarget(String target) {
        liveTarget = target;
    }

    public static String getLiveStatusServer() {
        return liveStatusServer;
    }

    public static void setLiveStatusServer(String baseUrl) {
        liveStatusServer = baseUrl;
    }
}
