package com.zenbevio.udp.udpsandbox.api.model;

import com.zenbevio.udp.sdk.common.rest.RestModel;

/**
 * The token that the store issues, under the names that TokenRequest's fields are written with.
 */
public class TokenResponse extends RestModel {
    private String accessToken;
    private String tokenType;
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
