package app.quote4;

import app.event.DataEvent;

/**
 * Receives the data events of one stream: subscribe requests on the session side, data on the
 * subscriber side.
 */
public interface MessageHandler {
    void onMessage(DataEvent event);
}
