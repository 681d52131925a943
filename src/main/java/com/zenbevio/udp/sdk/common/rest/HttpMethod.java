/*
 * The two request methods that RestClient passes by name to HttpURLConnection.
 */
package com.zenbevio.udp.sdk.common.rest;

public enum HttpMethod {
    GET, POST
}
