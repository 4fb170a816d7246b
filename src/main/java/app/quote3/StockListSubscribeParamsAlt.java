/*
 * Same single-key stock list map as the other stock list parameter types, declared as a distinct
 * class.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

public final class StockListSubscribeParamsAlt extends HashMap {
    public StockListSubscribeParamsAlt(ArrayList stockCodes) {
        this.put("subscribeStockList", stockCodes);
    }
}
