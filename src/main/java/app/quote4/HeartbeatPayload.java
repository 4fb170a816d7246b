/*
 * Heartbeat session payload: one fixed message plus the string form of the result event's payload.
 */
package app.quote4;

import java.util.HashMap;

import app.event.ResultEvent;

public final class HeartbeatPayload extends HashMap {
    public HeartbeatPayload(ResultEvent event) {
        this.put("message", "Server Heartbeat");
        this.put("data", event.getPayload().toString());
    }
}
