/*
 * Client for a player store REST API, kept as a lazily created single RestClient instance. Its one
 * call posts a TokenRequest as a form body to the OAuth2 token endpoint and returns the parsed
 * TokenResponse.
 */
package com.zenbevio.udp.udpsandbox.api;

import com.zenbevio.udp.sdk.common.rest.HttpMethod;
import com.zenbevio.udp.sdk.common.rest.RestClient;
import com.zenbevio.udp.sdk.common.rest.RestResponse;
import com.zenbevio.udp.udpsandbox.api.model.TokenRequest;
import com.zenbevio.udp.udpsandbox.api.model.TokenResponse;

public class StoreClient extends RestClient {
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static StoreClient instance = null;
    private static String apiVersion = "/v1";
    /**
     * Each path starts relative; the constructor turns it into a full URL, e.g. this one becomes
     * host + "/v1" + "/oauth2/token".
     */
    private static String tokenPath = "/oauth2/token";
    private static String expressChargePath = "/player/store/orders/express-charge";
    private static String itemSlugPath = "/player/store/items/slug";
    private static String purchaseHistoriesPath = "/player/store/purchase/histories";
    private static String consumePurchasePath = "/player/store/purchase/consume";

    private StoreClient() {
        // Builds the full token URL from the API host, apiVersion and the relative path, and
        // overwrites the static field with it.
        tokenPath = "https://api-udp.zenbevio.com" + apiVersion + tokenPath;
        expressChargePath = "https://api-udp.zenbevio.com" + apiVersion + expressChargePath;
        itemSlugPath = "https://api-udp.zenbevio.com" + apiVersion + itemSlugPath;
        purchaseHistoriesPath = "https://api-udp.zenbevio.com" + apiVersion + purchaseHistoriesPath;
        consumePurchasePath = "https://api-udp.zenbevio.com" + apiVersion + consumePurchasePath;
    }

    public static StoreClient getInstance() {
        if (instance == null) {
            instance = new StoreClient();
        }
        return instance;
    }

    /**
     * Requests an OAuth2 token from the server.
     */
    public TokenResponse requestToken(TokenRequest params) {
        // Sends params as a URL-encoded UTF-8 form and reads the reply into TokenResponse.
        RestResponse<TokenResponse> response = this.request(HttpMethod.POST, tokenPath, params, null, null, TokenResponse.class, "application/x-www-form-urlencoded; charset=UTF-8");
        // The error check runs before the body is read, so a body is returned only once it has
        // passed.
        throwIfError(response);
        return response.getBody();
    }
}
