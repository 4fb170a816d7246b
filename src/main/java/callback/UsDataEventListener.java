package callback;

import app.event.DataEvent;

import config.Listener;

/**
 * Receives the data events of a US core socket request.
 */
public interface UsDataEventListener extends Listener {
    @Override
    void onResult(DataEvent event);
}
