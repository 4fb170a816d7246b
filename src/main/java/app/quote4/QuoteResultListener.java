package app.quote4;

import app.event.ResultEvent;

/**
 * Listener for quote result events.
 */
public interface QuoteResultListener {

    /**
     * Called once for each ResultEvent the listener receives.
     */
    void onResult(ResultEvent event);
}
