/*
 * HTTP header names as sent. getName returns the header text, e.g. "Content-Type", while name()
 * returns the constant, e.g. CONTENT_TYPE.
 */
package com.peldatia.core.sos.library.common;

public enum HttpField {
    CONNECTION("Connection"),
    CONTENT_DISPOSITION("Content-Disposition"),
    CONTENT_LENGTH("Content-Length"),
    CONTENT_TRANSFER_ENCODING("Content-Transfer-Encoding"),
    CONTENT_TYPE("Content-Type");

    private final String name;

    HttpField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
