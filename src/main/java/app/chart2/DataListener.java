package app.chart2;

import java.util.List;

import market.Market;

/**
 * Callback for receiving chart data from a subscription.
 */
public interface DataListener {

    /**
     * Same signature as DataListener2, but a separate type, so implementations are not
     * interchangeable.
     */
    void onData(final List data, final Market sessionKey, final int seq);
}
