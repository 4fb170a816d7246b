/*
 * Fills a map with the fixed chart query parameters: the code as reduced by
 * MarketDataUtils.getSymbolCode, the interval, the after-hours flag, the market and the
 * subscriber's today and delayed flags. Callers then add optional keys such as limit, session and
 * isForex.
 */
package app.chart2;

import java.util.HashMap;

import com.talrotia.library.android.util.MarketDataUtils;

/**
 * Builds the standard query-parameter map sent with chart requests.
 *
 * @see HashMap
 */
public final class RequestParams extends HashMap {

    public RequestParams(final ChartSubscriberBase source, final String rawCode,
                         final String interval, final boolean showPre,
                         final String exchange) {
        this.put("code", MarketDataUtils.getSymbolCode(rawCode));
        this.put("minType", interval);
        // today gives isToday 1 with dataType today; otherwise isToday 0 with hist_today.
        this.put("isToday", source.today ? "1" : "0");
        this.put("dataType", source.today ? "today" : "hist_today");
        this.put("AH", showPre ? "1" : "0");
        this.put("market", exchange);
        this.put("isDelay", source.delayed ? "y" : "n");
    }
}
