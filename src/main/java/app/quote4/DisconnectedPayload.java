/*
 * Map payload with one fixed message, posted with the SERVER_DISCONNECTED session event.
 */
package app.quote4;

import java.util.HashMap;

public final class DisconnectedPayload extends HashMap {
    public DisconnectedPayload() {
        this.put("message", "Server disconnected");
    }
}
