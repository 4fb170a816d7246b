/*
 * Compares the event a subscriber holds with a new event and, when both name and type match, runs
 * the subscriber's handler with the new event on the shared executor.
 */
package app.quote4;

import app.concurrent.ThreadPools;
import app.event.DataEvent;

public final class ChangeDispatcher implements Runnable {
    
    public final StreamSubscriber holder;
    public final DataEvent event;
    
    public ChangeDispatcher(StreamSubscriber holder, DataEvent event) {
        this.holder = holder;
        this.event = event;
    }
    
    @Override
    public final void run() {
        // forward only when the held event matches this one by name and type
        if (holder.event.getName().equals(event.getName()) && holder.event.getType().equals(event.getType())) {
            MessageHandler handler = holder.handler;
            // Submitting the call lets run return at once, and onMessage then runs later on a pool
            // thread.
            ThreadPools.executor.submit(() -> handler.onMessage(event));
        }
    }
}
