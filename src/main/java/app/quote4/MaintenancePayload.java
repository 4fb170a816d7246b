/*
 * Map payload with one fixed message, posted once when a market's status turns to maintenance.
 */
package app.quote4;

import java.util.HashMap;

public final class MaintenancePayload extends HashMap {
    public MaintenancePayload() {
        this.put("message", "Server is under maintenance");
    }
}
