package app.chart2;

import app.cache.ChartCache;
import app.model2.ProcessorConfig;

import java.util.ArrayList;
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

    /** Starts it. */
    public void subscribe() {
        start();
    }

    /** Ends it. */
    public void unsubscribe() {
        cancel();
    }
}
