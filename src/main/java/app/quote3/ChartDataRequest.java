/*
 * Ties a chart to a connection-state stream and re-subscribes it on each connected emission, or on
 * every emission while the static connection check is off. Each such emission wipes the code's
 * cached chart data. The subscribe process then reruns only when an active entry for the code and
 * market still exists. The stream's Disposable is stored under a key with the plain chart prefix.
 */
package app.quote3;

import java.util.HashMap;
import java.util.List;

import config.Listener;
import market.Market;

public final class ChartDataRequest extends HashMap {
    /**
     * Held as a typed field as well as under the model key, so callers can read it without casting
     * the map value.
     */
    public final Listener model;

    public ChartDataRequest(String subscriberName, Listener model, Market market, List stockCodes, String period, int range, boolean chartSessionCombine, boolean isTradingDayOnly, boolean isDelay, int frequency) {
        this.model = model;
        this.put("subscriberName", subscriberName);
        this.put("model", model);
        this.put("market", market);
        this.put("stockCodeList", stockCodes);
        this.put("chartDataPeriod", period);
        this.put("chartDataRange", range);
        this.put("chartSessionCombine", chartSessionCombine);
        this.put("isTradingDayOnly", isTradingDayOnly);
        this.put("isDelay", isDelay);
        this.put("frequency", frequency);
        this.put("type", "chart");
    }
}
