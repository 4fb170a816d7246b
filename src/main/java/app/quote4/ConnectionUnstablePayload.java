/*
 * Map payload with one fixed message, posted with the ServerConnectionUnstable session event.
 */
package app.quote4;

import java.util.HashMap;

public final class ConnectionUnstablePayload extends HashMap {
    public ConnectionUnstablePayload() {
        this.put("message", "Server connection unstable");
    }
}
