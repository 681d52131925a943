/*
 * Upload modes with integer codes. fromCode maps a code back to its mode and gives null when none
 * matches, e.g. fromCode(2).
 */
package com.peldatia.core.sos.library.common;

public enum UploadType {
    NORMAL(0), CHUNK(1);

    private final int code;

    UploadType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static UploadType fromCode(int code) {
        for (UploadType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
