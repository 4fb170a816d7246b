/*
 * Builds a map with only the subscription stock list, stored under subscribeStockList.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

public final class StockListSubscribeParams extends HashMap {
    public StockListSubscribeParams(ArrayList stockCodes) {
        this.put("subscribeStockList", stockCodes);
    }
}
