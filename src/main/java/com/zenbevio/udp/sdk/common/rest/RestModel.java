package com.zenbevio.udp.sdk.common.rest;

/**
 * The base of the REST models: a request's fields are sent as they are written, and an answer's
 * JSON is read into the fields of the same names.
 */
public abstract class RestModel {
}
