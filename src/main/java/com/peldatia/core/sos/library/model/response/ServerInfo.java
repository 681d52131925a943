/*
 * Holds a video session that the server opened: its key, service id, session time and session
 * expiry time. Only the key has a getter; the other fields are written through setters and read
 * only by toString.
 */
package com.peldatia.core.sos.library.model.response;

/**
 * A video session: its key names the video in the chunk and validation requests.
 */
public class ServerInfo {
    /**
     * ServerInfoResponse counts a null or empty key as a failed session.
     */
    private String key;
    private int serviceId;
    private long sessionTime;
    private long sessionExpireTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setSessionExpireTime(long sessionExpireTime) {
        this.sessionExpireTime = sessionExpireTime;
    }

    @Override
    public String toString() {
        return ServerInfo.class.getSimpleName() + "{key=" + key + ", serviceId=" + serviceId + ", sessionTime=" + sessionTime
                + ", sessionExpireTime=" + sessionExpireTime + '}';
    }
}
