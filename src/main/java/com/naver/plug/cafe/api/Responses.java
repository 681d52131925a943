package com.naver.plug.cafe.api;

import com.naver.plug.core.api.Response;

public final class Responses {

    private Responses() {
    }

    /**
     * Whether the live target is broadcasting now.
     */
    public static class LiveStatus extends Response {
        public boolean live;
    }
}
