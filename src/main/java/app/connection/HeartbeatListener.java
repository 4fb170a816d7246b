package app.connection;

/**
 * Told by a heartbeat watchdog when beats stop coming.
 */
public interface HeartbeatListener {
    void reconnect();

    void setHeartbeatMissing(boolean missing);
}
