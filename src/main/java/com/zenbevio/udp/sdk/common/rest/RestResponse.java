package com.zenbevio.udp.sdk.common.rest;

/**
 * A server's answer: its status, and the body read into the model or the error text it sent.
 */
public class RestResponse<T extends RestModel> {
    final int status;
    final T body;
    final String error;

    RestResponse(int status, T body, String error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    public T getBody() {
        return body;
    }
}
