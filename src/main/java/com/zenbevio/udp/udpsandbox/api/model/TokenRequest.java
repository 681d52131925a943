/*
 * Form model for the token request, holding the client, player credential and device fields that
 * StoreClient.requestToken sends.
 */
package com.zenbevio.udp.udpsandbox.api.model;

import com.zenbevio.udp.sdk.common.rest.RestModel;

public class TokenRequest extends RestModel {
    private String clientId;
    private String username;
    private String password;
    private String deviceId;
    /**
     * The player-type and scope strings are fixed defaults with no setters, so each request object
     * holds the same values.
     */
    private String singleEmailPlayerType = "SINGLE_EMAIL_PLAYER";
    private String clientCredentialsPlayerType = "CLIENT_CREDENTIALS_PLAYER";
    private String offlinePlayerScope = "player offline";

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
