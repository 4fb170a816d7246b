package app.chart2;

import app.model2.TradeBatch;
import market.Market;

/**
 * Callback for receiving sort-list data.
 *
 * @see TradeBatch
 */
public interface SortListener {

    /**
     * In sortAndQuote mode this is called before onData for the same response.
     */
    void onSortList(final TradeBatch data, final Market sessionKey, final int seq);
}
