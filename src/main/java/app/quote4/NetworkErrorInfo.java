package app.quote4;

import java.util.HashMap;

/**
 * Payload of the session event a failed login reports.
 */
public final class NetworkErrorInfo extends HashMap {
    public NetworkErrorInfo() {
        this.put("message", "Network error");
    }
}
