package com.peldatia.core.sos.library.common;

/**
 * Every request goes over http to the protocol's default port (-1). The path's %s is filled by
 * the request class: with the parameter's tags, or with its type name.
 */
public enum RequestType {
    NORMAL_UPLOAD("POST", "/%s/upload"),
    CHUNK_UPLOAD_PREPARATION("POST", "/%s/chunk/preparation"),
    CHUNK_UPLOAD("POST", "/%s/chunk/upload"),
    ERROR_LOG_DISPATCH("POST", "/log/%s"),
    GEOIPLOCATION_UPDATE("GET", "/geoip"),
    VIDEO_SESSION("POST", "/video/%s/session"),
    VIDEO_UPLOAD("POST", "/video/%s/upload"),
    VIDEO_VALIDATE("POST", "/video/graphql");

    private final String method;
    private final String pathFormat;

    RequestType(String method, String pathFormat) {
        this.method = method;
        this.pathFormat = pathFormat;
    }

    public String getMethod() {
        return method;
    }

    public String getProtocol() {
        return "http";
    }

    public int getPort() {
        return -1;
    }

    public String getPathFormat() {
        return pathFormat;
    }
}
