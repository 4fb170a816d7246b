package config;

import app.event.DataEvent;

/**
 * Receives the results of a cached quote or list request, one event per answer.
 */
public interface CachedDataListener extends Listener {
    void onResult(DataEvent event);
}
