/*
 * A session event callback that ignores every event it receives.
 */
package app.quote3;

import app.event.SessionEvent;

public final class NullCoreEventListener implements CoreEventCallback {
    @Override
    public final void onCoreEvent(SessionEvent _sessionEvent) {
    }
}
