/*
 * Another session event callback that does nothing with the event it is given.
 */
package app.quote3;

import app.event.SessionEvent;

public final class VoidCoreEventListener implements CoreEventCallback {
    @Override
    public final void onCoreEvent(SessionEvent msgData) {
    }
}
