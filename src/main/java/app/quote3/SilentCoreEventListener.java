/*
 * Session event callback with an empty body; events passed to it are dropped.
 */
package app.quote3;

import app.event.SessionEvent;

public final class SilentCoreEventListener implements CoreEventCallback {
    @Override
    public final void onCoreEvent(SessionEvent _sessionEvent) {
    }
}
