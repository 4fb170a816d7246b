package app.chart2;

import java.util.List;

import app.market.LineBuffer;
import app.model2.ProcessorConfig;
import app.model2.TradeBatch;
import market.Market;

/**
 * A streaming sort subscription (ranking lists): what it asks for is in params; each sorted page
 * goes to sortListener, and the quote rows that come with it to dataListener. It subscribes while
 * its session is connected (app.quote4.SortSubscriber).
 */
public final class QuoteSubscriber extends QuoteSubscription {
    public final QuoteSubscriptionParams params;
    /** Only the sorted codes are wanted, without their quote rows. */
    public final boolean sortOnly;
    /** One answer is wanted, not a stream. */
    public final boolean snapshotOnly;
    public List stockCodes;
    public SortListener sortListener;
    public DataListener2 dataListener;
    /** The sequence its sort line went out under, -1 before; the stream's sort replies carry it. */
    public int requestId = -1;
    /** The codes of the last sorted page it received. */
    private List lastCodes = new java.util.ArrayList();

    public QuoteSubscriber(String tag, QuoteSubscriptionParams params, boolean sortOnly, boolean snapshotOnly) {
        super(tag);
        this.params = params;
        this.sortOnly = sortOnly;
        this.snapshotOnly = snapshotOnly;
    }

    public void init(ProcessorConfig request) {
        setRequest(request);
    }

    /** Sent when the session connects. */
    public void subscribe() {
        start();
    }

    /** Sent when the session disconnects; the parameters stay for the next subscribe. */
    public void unsubscribe() {
        stop();
    }

    /**
     * Starts it: the sort line goes out over the session's socket ({@code -1,<reqId>,<seq>,5,<reqId>,
     * <category>,<sort field>,<sort field>,<from>,<count>,<A|D>,<filters>}; the part the callers give
     * and the reply's sort parser read, in the order of the library stream's sort line).
     */
    @Override
    public void start() {
        super.start();
        if (!isRunning() || request == null || params == null || params.columnCount == null) {
            return;
        }
        String field = params.stockFields == null || params.stockFields.isEmpty() ? "34" : String.valueOf(params.stockFields.get(0));
        requestId = request.getListener().requestCounter++;
        LineBuffer line = new LineBuffer(params.columnCount, requestId);
        for (String part : new String[] {"5", String.valueOf(params.columnCount), params.requestValue, field, field,
                String.valueOf(params.eventDataName), String.valueOf(params.sortField), params.fixedCode,
                "(" + (params.filterKeys == null ? "" : String.join("|", params.filterKeys)) + ")"}) {
            line.appendPart(part);
        }
        request.getEventBus().socket.sendCommand(line.toString());
    }

    /** Stops it: the running sort is ended on the server (action 4 with its sequence). */
    @Override
    public void stop() {
        if (isRunning() && requestId >= 0 && request != null) {
            LineBuffer line = new LineBuffer(params.columnCount, request.getListener().requestCounter++);
            line.appendPart("4");
            line.appendPart(String.valueOf(requestId));
            request.getEventBus().socket.sendCommand(line.toString());
            requestId = -1;
        }
        super.stop();
    }

    /** A sort reply of the stream: its rows (the field ids, then the page in rank order) make the sorted page. */
    @Override
    public void receive(List data, Market sessionKey) {
        TradeBatch page = (TradeBatch) HttpSubscriber.sortPage(data, data.size() - 1, lastCodes,
                new ItemDividerDecoration(tag, this), false);
        lastCodes = page.getOrderBook().getSellOrders();
        dispatch(-1, sessionKey, page);
    }

    /** A sorted page goes to the sort listener, quote rows to the data listener. */
    @Override
    public void dispatch(int seq, Market sessionKey, Object data) {
        if (data instanceof TradeBatch) {
            if (this.sortListener != null) {
                this.sortListener.onSortList((TradeBatch) data, sessionKey, seq);
            }
        } else if (data instanceof List) {
            if (this.dataListener != null && !this.sortOnly) {
                this.dataListener.onData((List) data, sessionKey, seq);
            }
        }
    }
}
