package app.chart2;

import app.model2.ProcessorConfig;

import java.util.ArrayList;
import java.util.List;

import market.Market;

/**
 * A running quote subscription of one subscriber: the codes and fields it asks for, its period,
 * range and session for chart data, whether it is a one-off snapshot, and the listener its data
 * goes to. start sends it over the session's socket, stop pauses it, cancel ends it; the chart
 * subclasses send their own requests.
 */
public class QuoteSubscription {
    /** The message type of a quote subscription request. */
    public static final int QUOTE_MODE = 1;

    public final String tag;
    public ProcessorConfig request;
    public DataListener2 listener;
    public List codes = new ArrayList();
    public List stockList = new ArrayList();
    public List fieldIds = new ArrayList();
    public String dataType;
    /** Where a quote subscription asks (domain and path) and its extra parameters. */
    public String domain;
    public String path;
    public String extraInfo;
    public String period;
    public int range;
    public String session;
    public boolean sessionCombine;
    public boolean tradingDayOnly;
    public boolean snapshot;
    public boolean streaming = true;
    public boolean delay;
    public boolean useHttp;
    protected volatile boolean running;
    protected volatile boolean cancelled;

    public QuoteSubscription(String tag) {
        this.tag = tag;
    }

    public void setRequest(ProcessorConfig request) {
        this.request = request;
    }

    public void setListener(DataListener2 listener) {
        this.listener = listener;
    }

    /** The codes to subscribe. */
    public void setStockList(List stockList) {
        this.stockList = stockList;
        this.codes = stockList;
    }

    public void setFieldIds(List fieldIds) {
        this.fieldIds = fieldIds;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** Starts (or restarts) the subscription: asks for the codes' fields over the session's socket. */
    public void start() {
        if (cancelled) {
            return;
        }
        running = true;
        if (request != null && codes != null && !codes.isEmpty() && fieldIds != null && !fieldIds.isEmpty()) {
            request.getEventBus().requests.sendRequest(QUOTE_MODE, codes, fieldIds);
        }
    }

    /** Pauses it; start resumes it. */
    public void stop() {
        running = false;
    }

    /** Ends it for good. */
    public void cancel() {
        stop();
        cancelled = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Data for the subscription arrived (sequence -1). */
    public void receive(List data, Market sessionKey) {
        dispatch(-1, sessionKey, data);
    }

    /** Hands data to the listener while the subscription runs. */
    public void dispatch(int seq, Market sessionKey, Object data) {
        if (running && listener != null && data instanceof List) {
            listener.onData((List) data, sessionKey, seq);
        }
        if (snapshot) {
            stop();
        }
    }
}
