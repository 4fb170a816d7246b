package app.quote4;

import java.util.HashMap;

/**
 * Payload of the session event a failed login reports.
 */
public final class AuthErrorInfo extends HashMap {
    public AuthErrorInfo() {
        this.put("message", "Authentication failed");
    }
}
