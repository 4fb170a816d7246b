package app.chart2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.ChartRequest;
import app.model2.ProcessorConfig;
import app.model2.TradeBatch;
import market.Market;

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

    public HttpSubscriber(final String tag) {
        // The transport is created with this subscriber and must exist before setRequest, which
        // checks it.
        this.transport = new ItemDividerDecoration(tag, this);
    }

    @Override
    public void receive(final List data, final Market sessionKey) {
        dispatch(-1, sessionKey, data);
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
