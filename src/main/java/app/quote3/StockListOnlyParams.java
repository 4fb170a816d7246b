/*
 * One-entry map carrying just a stock list under the subscribe stock list key.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

public final class StockListOnlyParams extends HashMap {
    public StockListOnlyParams(ArrayList stockCodes) {
        this.put("subscribeStockList", stockCodes);
    }
}
