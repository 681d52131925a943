package com.zenbevio.udp.sdk.common.rest;

/**
 * A server's answer: its status, and the body read into the model or the error text it sent.
 */
public class c<T extends a> {
    final int status;
    final T body;
    final String error;

    c(int status, T body, String error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    public T a() {
        return body;
    }
}
