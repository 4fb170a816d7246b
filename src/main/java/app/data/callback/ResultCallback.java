package app.data.callback;

import java.util.List;

import market.Market;

/**
 * Receives list results and event results, each paired with the market it belongs to.
 */
public interface ResultCallback {
    /**
     * Called when a result list is available.
     */
    void onResultList(List list, Market market);
    /**
     * Called when an event result is available.
     * @param eventType the event type
     * @param market the market
     * @param data the event data
     */
    void onResultEvent(int eventType, Market market, Object data);
}
