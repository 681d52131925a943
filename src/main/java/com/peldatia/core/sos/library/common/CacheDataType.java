package com.peldatia.core.sos.library.common;

/**
 * Where each kind of cache data lives under the cache's "sos" folder: its folder (none for the
 * version file) and its file extension.
 */
public enum CacheDataType {
    SOS_VERSION_INFO_DATA("", "ver"),
    GEOIPLOCATION_DATA("geoip", "json"),
    META_DATA("meta", "json");

    private final String dirName;
    private final String extension;

    CacheDataType(String dirName, String extension) {
        this.dirName = dirName;
        this.extension = extension;
    }

    public String getDirName() {
        return dirName;
    }

    public String getExtension() {
        return extension;
    }
}
