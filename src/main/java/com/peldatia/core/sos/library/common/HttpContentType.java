/*
 * MIME type strings for HTTP Content-Type headers. VIDEO_MULTIPART_FORM_DATA carries the same
 * value as MULTIPART_FORM_DATA, so the two differ only as constants, not in header text.
 */
package com.peldatia.core.sos.library.common;

public enum HttpContentType {
    APPLICATION_JSON_TYPE("application/json"),
    APPLICATION_OCTET_STREAM_TYPE("application/octet-stream"),
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
    GRAPH_QL_QUERY("application/graphql"),
    MULTIPART_FORM_DATA("multipart/form-data"),
    TEXT_PLAIN_TYPE("text/plain"),
    VIDEO_MULTIPART_FORM_DATA("multipart/form-data");

    private final String value;

    HttpContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
