package com.naver.plug.core.api;

/**
 * The base of every API answer.
 */
public abstract class Response {
}
