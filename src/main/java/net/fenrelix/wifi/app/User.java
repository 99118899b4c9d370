/*
 * Holds the token parsed from the login reply; null if absent.
 */
package net.fenrelix.wifi.app;

/**
 * Payload of userLogin.
 */
public class User {

    private String token;

    public String getToken() {
        return token;
    }
}
