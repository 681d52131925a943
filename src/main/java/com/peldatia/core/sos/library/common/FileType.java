/*
 * Maps file kinds to an integer code and a type name. fromCode scans the values and returns null
 * for an unknown code, so callers must check the result for null.
 */
package com.peldatia.core.sos.library.common;

public enum FileType {
    VIDEO(0, "video");

    private final int code;
    private final String typeName;

    FileType(int code, String typeName) {
        this.code = code;
        this.typeName = typeName;
    }

    public int getCode() {
        return code;
    }

    public String getTypeName() {
        return typeName;
    }

    public static FileType fromCode(int code) {
        for (FileType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
