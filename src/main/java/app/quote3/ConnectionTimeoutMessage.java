/*
 * One-entry map holding the out-of-connection-period message text.
 */
package app.quote3;

import java.util.HashMap;

public final class ConnectionTimeoutMessage extends HashMap {
    public ConnectionTimeoutMessage() {
        this.put("message", "Out of connection period!");
    }
}
