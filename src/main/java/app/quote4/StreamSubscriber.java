package app.quote4;

import app.event.DataEvent;
import io.reactivex.functions.Consumer;

/**
 * One stream's receiver on the session bus: each data event goes through a ChangeDispatcher,
 * which hands it to the stream's handler when its name and market are the stream's (event).
 */
public final class StreamSubscriber implements Consumer {
    public final MessageHandler handler;
    public final DataEvent event;

    public StreamSubscriber(MessageHandler handler, DataEvent event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void accept(Object value) {
        new ChangeDispatcher(this, (DataEvent) value).run();
    }
}
