package com.talrotia.library.network.wss;

/**
 * The logged-in quote stream: the host starts it once the main screen opens after a login.
 */
public class WssSession {

    /** Connects the quote socket that the login configured, unless it is already logged in. */
    public static void start() {
        if (!WssClient.isAuthenticated()) {
            WssClient.connect();
        }
    }
}
