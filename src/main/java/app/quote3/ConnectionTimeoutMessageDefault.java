/*
 * Same one-entry map with the out-of-connection-period message, as a separate type.
 */
package app.quote3;

import java.util.HashMap;

public final class ConnectionTimeoutMessageDefault extends HashMap {
    public ConnectionTimeoutMessageDefault() {
        this.put("message", "Out of connection period!");
    }
}
