/*
 * Describes the calling app to the upload service by its code and version, together with the user
 * id it acts for. The token has a getter, but nothing in this class assigns it, and toString
 * leaves it out.
 */
package com.peldatia.core.sos.library.model;

/**
 * The app's service: its code and version, and the user it uploads for.
 */
public class Service {
    private String code;
    private String version;
    private String token;
    private String userId;

    public Service() {
    }

    public Service(String code, String version) {
        this.code = code;
        this.version = version;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return Service.class.getSimpleName() + "{code=" + code + ", version=" + version + ", userId=" + userId + '}';
    }
}
