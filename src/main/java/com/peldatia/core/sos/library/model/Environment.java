/*
 * Immutable set of four server addresses, fixed at construction and read through getters. Any of
 * them may be null, as in DefaultEnvironments.DEFAULT, which sets all four to null.
 */
package com.peldatia.core.sos.library.model;

/**
 * The hosts of an app's servers: uploads, logs, the upload requests' server and the validation
 * server.
 */
public class Environment {
    private final String uploadHost;
    private final String logHost;
    private final String uploadUrl;
    private final String validateUrl;

    public Environment(String uploadHost, String logHost, String uploadUrl, String validateUrl) {
        this.uploadHost = uploadHost;
        this.logHost = logHost;
        this.uploadUrl = uploadUrl;
        this.validateUrl = validateUrl;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public String getLogHost() {
        return logHost;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getValidateUrl() {
        return validateUrl;
    }

    @Override
    public String toString() {
        // Each field is printed as is, so a null host appears as the text "null".
        return Environment.class.getSimpleName() + "{uploadHost=" + uploadHost + ", logHost=" + logHost
                + ", uploadUrl=" + uploadUrl + ", validateUrl=" + validateUrl + '}';
    }
}
