package app.chart2;

import app.cache.ChartCache;
import app.concurrent.ThreadPools;
import app.event.DataEvent;
import app.market.IntervalUtils;
import app.model2.ProcessorConfig;
import app.shared.GlobalHolder;
import market.time.TimeCodeUtils;
import quote.QuoteSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A chart-data subscription of one subscriber: a quote subscription with the chart option it
 * draws, the codes of its chart, the session config it runs in (engine), whose chart cache it
 * shares, and an instance id that names its feed subscribers.
 */
public class ChartSubscription extends QuoteSubscription {
    private static int nextInstanceId;

    public final int instanceId;
    public ProcessorConfig engine;
    public String chartOption;
    public List stockCodeList = new ArrayList();

    public ChartSubscription(String tag) {
        super(tag);
        synchronized (ChartSubscription.class) {
            instanceId = ++nextInstanceId;
        }
    }

    public String getName() {
        return tag;
    }

    /** The chart cache of the session the subscription runs in. */
    public ChartCache getChartCache() {
        return engine == null ? null : engine.getMonitor();
    }

    @Override
    public void setStockList(List stockList) {
        super.setStockList(stockList);
        this.stockCodeList = stockList;
    }

    /**
     * Asks the chart servlet for each code's bars of the period (up to range of them) and posts
     * them on the session bus as the chart data the subscriber's stream takes: code to period to
     * bars (ChartDataHandler reads a bar's open, high, low, close and volume from its open, close,
     * high, changeRate and prevClose).
     */
    @Override
    public void start() {
        if (cancelled || request == null || stockList == null || period == null) {
            return;
        }
        running = true;
        for (Object code : stockList) {
            HttpSubscriber http = new HttpSubscriber("HttpSubscriber@" + tag);
            http.setRequest(request);
            http.snapshot = true;
            http.servletPath = "/HttpServer/TransServer/servlet/"
                    + (TimeCodeUtils.getMarketType((String) code) == 2 ? "IndexServlet" : "SecServlet");
            http.code = (String) code;
            http.period = IntervalUtils.toIntervalCode(TimeCodeUtils.getMarketType((String) code), period, false,
                    session == null ? "" : session);
            http.params.put("dataType", "OPEN|HIGH|LOW|CLOSE|VOL");
            http.params.put("limit", String.valueOf(range));
            http.listener = (rows, market, seq) -> {
                ArrayList bars = new ArrayList();
                for (Object row : rows) {
                    String[] f = String.valueOf(row).split(",");
                    if (f.length > 5) {
                        Long time = Long.valueOf(f[0]);
                        bars.add(new QuoteSnapshot(time, time, time, Double.valueOf(f[1]), Double.valueOf(f[2]),
                                Double.valueOf(f[3]), Double.valueOf(f[4]), null, Double.valueOf(f[5]), 0.0, null,
                                null, null));
                    }
                }
                HashMap byPeriod = new HashMap();
                byPeriod.put(period, bars);
                HashMap data = new HashMap();
                data.put(code, byPeriod);
                // Through the core's thread, as the quote rows: after the task that asked has put the stream on the bus.
                if (running && !bars.isEmpty()) {
                    ThreadPools.executor.submit(() -> GlobalHolder.session.eventBus.dispatch(
                            new DataEvent(DataEvent.CHART_DATA_RECEIVED, tag, market.toString(), data)));
                }
            };
            http.send();
        }
    }

    /** Starts it. */
    public void subscribe() {
        start();
    }

    /** Pauses it while the session is down; subscribe starts it again. */
    public void unsubscribe() {
        stop();
    }
}
