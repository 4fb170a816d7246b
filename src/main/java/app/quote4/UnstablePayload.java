/*
 * Map payload with one fixed message, posted with the heartbeat-timeout session event.
 */
package app.quote4;

import java.util.HashMap;

public final class UnstablePayload extends HashMap {
    public UnstablePayload() {
        this.put("message", "Server connection is unstable");
    }
}
