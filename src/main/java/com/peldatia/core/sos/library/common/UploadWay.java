/*
 * Two upload ways coded 0 and 1. fromCode maps a code back to its constant and returns null for
 * any other value, e.g. -1.
 */
package com.peldatia.core.sos.library.common;

public enum UploadWay {
    SEQUENTIAL(0), PARALLEL(1);

    private final int code;

    UploadWay(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static UploadWay fromCode(int code) {
        for (UploadWay way : values()) {
            if (way.code == code) {
                return way;
            }
        }
        return null;
    }
}
