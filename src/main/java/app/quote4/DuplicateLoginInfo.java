package app.quote4;

import java.util.HashMap;

/**
 * Payload of the session event a failed login reports.
 */
public final class DuplicateLoginInfo extends HashMap {
    public DuplicateLoginInfo() {
        this.put("message", "Login duplicated");
    }
}
