/*
 * Holds one server assignment for this client: the upload server, the upload and log hosts, the
 * address and country it was made for, and when it expires. The expiry is an absolute time in
 * epoch milliseconds. It can be set directly, or computed from an offset against the current
 * clock. toString lists all six fields for logging.
 */
package com.peldatia.core.sos.library.model;

/**
 * Where this client's uploads and logs go, and until when (epoch milliseconds) that holds.
 */
public class GeoIpLocation {
    private String ipAddr;
    private String countryCode;
    private String udServer;
    private String uploadHost;
    private String logHost;
    /**
     * An absolute time in epoch milliseconds, not a duration; setExpireTime stores whatever it is
     * given unchanged.
     */
    private long expireTime;

    /**
     * Expires offsetMillis from now.
     */
    public void setExpireOffset(long offsetMillis) {
        // Adds the offset to the wall clock, so an offset of 3600000 taken at time T expires at T
        // plus one hour. A negative offset gives a time already past, and an offset near
        // Long.MAX_VALUE overflows to a negative time.
        this.expireTime = System.currentTimeMillis() + offsetMillis;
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

    public String getUploadHost() {
        return uploadHost;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public String getLogHost() {
        return logHost;
    }

    public void setLogHost(String logHost) {
        this.logHost = logHost;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return GeoIpLocation.class.getSimpleName() + "{ipAddr=" + ipAddr + ", countryCode=" + countryCode
                + ", udServer=" + udServer + ", uploadHost=" + uploadHost + ", logHost=" + logHost
                + ", expireTime=" + expireTime + '}';
    }
}
