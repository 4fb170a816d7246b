/*
 * Receives each session event from CoreEventDispatcher once the region's connection flag has been
 * updated.
 */
package app.quote3;

import app.event.SessionEvent;

public interface CoreEventCallback {
    void onCoreEvent(SessionEvent msgData);
}
