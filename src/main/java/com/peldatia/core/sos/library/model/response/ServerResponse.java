/*
 * Carries the assignment that a GeoIp lookup returns: the caller's address and country as the
 * server saw them, the assigned upload server, and an expiry. The id and url have setters only and
 * are read only by toString.
 */
package com.peldatia.core.sos.library.model.response;

/**
 * The upload server that a GeoIp lookup assigns, with the caller's address as the server saw it.
 */
public class ServerResponse {
    private String id;
    private String url;
    private String ipAddr;
    private String countryCode;
    private String udServer;
    private long expireTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUdServer() {
        return udServer;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return ServerResponse.class.getSimpleName() + "{id=" + id + ", url=" + url + ", ipAddr=" + ipAddr
                + ", countryCode=" + countryCode + ", udServer=" + udServer + ", expireTime=" + expireTime + '}';
    }
}
