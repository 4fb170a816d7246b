package listener;

import app.event.DataEvent;

/**
 * Receives the quote events of a QuoteDataCore subscription (the core's config.Listener, under the
 * name the quote screens use).
 */
public interface DataCoreListener extends config.Listener {

    void onData(DataEvent event);

    @Override
    default void onResult(DataEvent event) {
        onData(event);
    }
}
