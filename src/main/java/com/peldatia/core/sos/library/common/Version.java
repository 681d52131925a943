package com.peldatia.core.sos.library.common;

/**
 * Library versions, oldest first, so that compareTo orders them by release.
 */
public enum Version {
    V_1_1_0("1.1.0", 110);

    private final String versionName;
    private final int code;

    Version(String versionName, int code) {
        this.versionName = versionName;
        this.code = code;
    }

    public String getName() {
        return name();
    }

    public String getVersionName() {
        return versionName;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives null.
     */
    public static Version fromCode(int code) {
        for (Version version : values()) {
            if (version.code == code) {
                return version;
            }
        }
        return null;
    }
}
