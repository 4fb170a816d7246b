/*
 * Map payload with one fixed message, posted with the SERVER_CONNECTED session event.
 */
package app.quote4;

import java.util.HashMap;

public final class ServerConnectedPayload extends HashMap {
    public ServerConnectedPayload() {
        this.put("message", "Server connected");
    }
}
