package app.quote4;

import app.event.LoginEvent;

/**
 * Listener for filtered login/quote events.
 */
public interface QuoteFilteredListener {

    /**
     * Called once for each filtered LoginEvent delivered to the listener.
     */
    void onQuote(LoginEvent event);
}
