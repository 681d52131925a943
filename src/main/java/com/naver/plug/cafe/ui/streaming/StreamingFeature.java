package com.naver.plug.cafe.ui.streaming;

import android.os.Build;

public final class StreamingFeature {

    private StreamingFeature() {
    }

    /**
     * Streaming captures the screen, which Android offers from 5.0 (API 21) on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
