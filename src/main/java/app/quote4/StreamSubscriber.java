package app.quote4;

import app.event.DataEvent;
import functional.b_2;

/**
 * Hands the session's data events that belong to one stream (same name and market as its
 * request, other than the request itself) to the stream's handler.
 */
public final class StreamSubscriber implements b_2 {
    public final MessageHandler handler;
    public final DataEvent request;

    public StreamSubscriber(MessageHandler handler, DataEvent request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public final void accept(Object value) {
        DataEvent event = (DataEvent) value;
        if (event.getCode() != this.request.getCode() && this.request.getName().equals(event.getName())
                && this.request.getType() == event.getType()) {
            this.handler.onMessage(event);
        }
    }
}
