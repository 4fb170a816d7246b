package app.chart2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.ChartRequest;
import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.model2.OrderBook;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;
import app.model2.TradeBatch;
import com.talrotia.library.android.util.StringUtil;
import market.Market;
import model.SummaryItem;

/**
 * HTTP subscriber that sends a {@link ChartRequest} and forwards the
 * responses to the registered listeners.
 *
 * @see SubscriberBase
 * @see DataListener2
 */
public final class HttpSubscriber extends SubscriberBase {

    // --- fields ---
    public DataListener2 listener;
    public SortListener sortListener;
    public final ItemDividerDecoration transport;
    public String code = "";
    public String period = "";
    public HashMap params = new HashMap();
    public String extraSession = "";
    public String servletPath = "";
    public String queryKey = "";
    public HashMap extraParams = new HashMap();
    public boolean hasExtraFields = false;
    public boolean sortAndQuote = false;
    public boolean snapshot = false;
    public ProcessorConfig request;
    private List previousCodes = new ArrayList();

    public HttpSubscriber(final String tag) {
        // The transport is created with this subscriber and must exist before setRequest, which
        // checks it.
        this.transport = new ItemDividerDecoration(tag, this);
    }

    /**
     * The answer's lines. A snapshot's (chart) lines go to the listener as they are; a sort answer
     * ("seq,type,flag,total", the field ids, one row per code in rank order) becomes the sorted page
     * the sort listener takes, and with sortAndQuote also the rows' quote values the data listener
     * takes (the dispatch below casts to these).
     */
    @Override
    public void receive(final List data, final Market sessionKey) {
        if (this.snapshot) {
            dispatch(-1, sessionKey, data);
            return;
        }
        if (data == null || data.isEmpty()) {
            return;
        }
        final String[] header = StringUtil.parseCsvLine(String.valueOf(data.get(0)));
        final List rows = new ArrayList();
        for (int i = 1; i < data.size(); i++) {
            rows.add(StringUtil.parseCsvLine(String.valueOf(data.get(i))));
        }
        if (rows.isEmpty()) {
            rows.add(new String[0]);
        }
        final Object page = sortPage(rows, header.length > 3 && header[3].matches("\\d+")
                ? Integer.parseInt(header[3]) : rows.size() - 1, this.previousCodes, this.transport, this.sortAndQuote);
        final List codes = new ArrayList();
        for (int i = 1; i < rows.size(); i++) {
            final String[] row = (String[]) rows.get(i);
            if (row.length > 0 && !row[0].isEmpty()) {
                codes.add(row[0]);
            }
        }
        this.previousCodes = codes;
        dispatch(-1, sessionKey, page);
    }

    /**
     * A sorted page from its rows (the field ids, then one row per code in rank order; total, the
     * count of all that match): the codes, those not on the subscriber's previous page, those of it
     * gone, and the page's summary items. With quotes, a map of the page and the rows' values, one MemoHolder per code
     * and field, for the transport's subscriber.
     */
    public static Object sortPage(final List rows, final int total, final List previous,
            final ItemDividerDecoration transport, final boolean quotes) {
        final String[] fieldIds = (String[]) rows.get(0);
        final List codes = new ArrayList();
        final List items = new ArrayList();
        final List values = new ArrayList();
        for (int i = 1; i < rows.size(); i++) {
            final String[] row = (String[]) rows.get(i);
            if (row.length == 0 || row[0].isEmpty()) {
                continue;
            }
            codes.add(row[0]);
            items.add(new SummaryItem(row[0]));
            for (int f = 1; f < fieldIds.length && f < row.length; f++) {
                final ResultHolder value = new ResultHolder(row[f]);
                value.setKey(fieldIds[f]);
                value.setMessage(fieldIds[f]);
                final MemoHolder quote = new MemoHolder(-1, value);
                quote.setMemo(row[0]);
                quote.addItem(new FlaggedValue(true, transport));
                values.add(quote);
            }
        }
        final TradeBatch page = new TradeBatch(-1);
        final List added = new ArrayList(codes);
        added.removeAll(previous);
        final List gone = new ArrayList(previous);
        gone.removeAll(codes);
        page.setOrderBook(new OrderBook(codes, added, gone, items));
        page.setRecords(rows.subList(1, rows.size()));
        page.setBatchSize(total);
        page.addItem(new FlaggedValue(true, transport));
        if (!quotes) {
            return page;
        }
        final Map result = new HashMap();
        result.put("onSortListReceived", page);
        result.put("onQuoteDataReceived", values);
        return result;
    }

    @Override
    public void dispatch(final int seq, final Market sessionKey, final Object data) {
        // Snapshot mode takes precedence over sortAndQuote. Only a null result is skipped, so the
        // listener must already be set.
        if (this.snapshot) {
            final List result = (List) data;
            if (result != null) {
                this.listener.onData(result, sessionKey, seq);
            }
        } else if (this.sortAndQuote) {
            final Map result = (Map) data;
            // Both listeners must be set; otherwise the map is dropped without delivering either
            // part.
            if (this.listener != null && this.sortListener != null) {
                this.sortListener.onSortList(
                        (TradeBatch) result.get("onSortListReceived"), sessionKey, seq);
                this.listener.onData(
                        (List) result.get("onQuoteDataReceived"), sessionKey, seq);
            }
        } else {
            if (this.sortListener != null) {
                // The same payload goes to both listeners, cast to each one's expected type.
                this.sortListener.onSortList((TradeBatch) data, sessionKey, seq);
            }
            if (this.listener != null) {
                this.listener.onData((List) data, sessionKey, seq);
            }
        }
    }

    @Override
    public void setRequest(final ProcessorConfig request) {
        this.request = request;
        this.transport.getClass();
    }

    public void send() {
        final ChartRequest chartRequest = new ChartRequest(
                this.servletPath, this.code, this.period, this.params,
                Market.valueOf(this.request.getSessionKey()), this.snapshot);

        // An empty extraSession leaves the request's default in place.
        if (!this.extraSession.isEmpty()) {
            chartRequest.extraSession = this.extraSession;
        }
        // queryKey, extraParams and sortAndQuote reach the request only when hasExtraFields is
        // true.
        if (this.hasExtraFields) {
            chartRequest.queryKey = this.queryKey;
            chartRequest.extraParams = this.extraParams;
            chartRequest.hasExtraFields = this.hasExtraFields;
            chartRequest.sortAndQuote = this.sortAndQuote;
        }
        if (this.snapshot) {
            chartRequest.snapshot = true;
        }
        chartRequest.request = this.request;
        // Marked active before attaching so the transport is ready when the request runs.
        this.transport.active = true;
        chartRequest.send(this.transport);
    }
}
