/*
 * Log kinds. ERROR pairs an uppercase name with a lowercase path segment, and its getName field
 * text matches the constant's name().
 */
package com.peldatia.core.sos.library.common;

public enum LogType {
    ERROR("ERROR", "error");

    private final String name;
    private final String typeName;

    LogType(String name, String typeName) {
        this.name = name;
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    /**
     * Fills the log path, e.g. "/log/error".
     */
    public String getTypeName() {
        return typeName;
    }
}
