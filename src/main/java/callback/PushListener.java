package callback;

import android.os.Handler;

/**
 * The host's push and trade-session hooks (MainActivity), held as AppStateHelper.fragmentNavigator.
 */
public interface PushListener {

    /** Requests the portfolio for the price group and language; the result goes to the handler. */
    void sendMessageToHandler(Handler handler, String priceGroup, String language);

    /** Hands a new session token to the trade connection. */
    void sendQuoteRequest(String token);

    /** Stops the trade connection's timers (the app went to the background). */
    void stopTimers();

    /** Closes the trade session (logged out, or trading disabled). */
    void stopTradeSession();
}
