package app.chart2;

import java.util.List;

import market.Market;

/**
 * Callback for receiving chart data from a subscription.
 */
public interface DataListener2 {

    /**
     * seq is -1 when the data arrived through receive rather than a direct dispatch.
     */
    void onData(final List data, final Market sessionKey, final int seq);
}
