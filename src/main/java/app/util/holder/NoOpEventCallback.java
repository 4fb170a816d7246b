package app.util.holder;

import app.event.DataEvent;
import config.Listener;

/** A listener that ignores the events it is given. */
public class NoOpEventCallback implements Listener {
    @Override
    public void onResult(DataEvent dataEvent) {
    }
}
