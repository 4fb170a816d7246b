package listener;

import app.event.DataEvent;

/**
 * Receives the quote events of a QuoteDataCore subscription.
 */
public interface DataCoreListener {

    void onData(DataEvent event);
}
