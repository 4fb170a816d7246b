/*
 * Packs a chart subscription request into a raw map under fixed key names, covering stock list,
 * period, range, data type, session and flags.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChartSubscribeRequest extends HashMap {
    public ChartSubscribeRequest(ArrayList stockCodes, String period, Integer range, String dataType, String session, String sessionCombine, String isTradingDayOnly, boolean isSnapshotSubscriber, boolean isDelay) {
        this.put("subscribeStockList", stockCodes);
        this.put("subscribeChartDataPeriod", period);
        this.put("subscribeChartDataRange", range);
        this.put("subscribeChartDataType", dataType);
        this.put("subscribeChartSession", session);
        // Session combining and the trading-day flag arrive as strings here, while the snapshot
        // and delay flags are stored as boxed booleans.
        this.put("subscribeChartSessionCombine", sessionCombine);
        this.put("subscribeChartIsTradingDayOnly", isTradingDayOnly);
        this.put("isSnapshotSubscriber", isSnapshotSubscriber);
        this.put("isDelay", isDelay);
    }
}
