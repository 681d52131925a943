/*
 * Tests StoreClient's token request against StandInServer, which is started once for the whole
 * class. One test checks the fields of a successful response and that two requests get different
 * tokens. The other checks that a missing password comes back as an IllegalStateException carrying
 * the server's status and error text.
 */
package com.zenbevio.udp.udpsandbox.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenbevio.udp.udpsandbox.api.model.TokenRequest;
import com.zenbevio.udp.udpsandbox.api.model.TokenResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * Against the sign-in stand-in: the store's host name points at this machine through the hosts
 * file, and the trust store holds the stand-in's certificate (both set in pom.xml).
 */
public class StoreClientTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // start() returns at once if the servers are already running, so other test classes can
        // call it too.
        StandInServer.start();
    }

    private static TokenRequest request(String password) {
        TokenRequest request = new TokenRequest();
        request.setClientId("client");
        request.setUsername("player@example.com");
        request.setPassword(password);
        request.setDeviceId("device-1");
        return request;
    }

    @Test
    public void requestTokenGivesTheIssuedToken() {
        TokenResponse first = StoreClient.getInstance().requestToken(request("secret"));
        TokenResponse second = StoreClient.getInstance().requestToken(request("secret"));

        // The server draws 24 random bytes and formats them as hex, two characters per byte, which
        // gives 48 characters.
        assertEquals(48, first.getAccessToken().length());
        assertEquals("bearer", first.getTokenType());
        assertEquals(3600, first.getExpiresIn());
        // Each token comes from fresh SecureRandom bytes, so the two requests should not get the
        // same one.
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
    }

    @Test
    public void requestTokenWithoutPasswordThrowsTheServersError() {
        try {
            StoreClient.getInstance().requestToken(request(null));
            fail("a token without a password");
        } catch (IllegalStateException e) {
            // The server answers 400 with "missing password" when that form field is absent or
            // empty, and the client puts the status after "HTTP " and before the body.
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 400: "));
            assertTrue(e.getMessage(), e.getMessage().contains("missing password"));
        }
    }
}
