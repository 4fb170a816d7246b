package app.chart;

import java.util.HashMap;
import java.util.Map;

import app.chart2.ItemDividerDecoration;
import app.chart2.SubscriberBase;
import app.model2.ProcessorConfig;
import com.talrotia.library.android.request.RequestCommand;
import market.Market;

/**
 * An HTTP request for chart or list rows: the servlet (a path on the host in extraSession, or a
 * whole URL), the code and period asked for and the query parameters. The rows of the answer go to
 * the transport it was sent through, for the request's session.
 */
public final class ChartRequest {
    /** The host a servlet path is asked on when extraSession names none. */
    private static final String DEFAULT_HOST = "https://data.example";

    public final String servlet;
    public final String code;
    public final String period;
    public final HashMap params;
    public final Market market;
    public boolean snapshot;
    /** The host (base URL) the servlet path is asked on. */
    public String extraSession = "";
    /** The key the answer is known by (for a sort list, "sort_snap@" and its parameters). */
    public String queryKey = "";
    public HashMap extraParams = new HashMap();
    public boolean hasExtraFields;
    public boolean sortAndQuote;
    public ProcessorConfig request;

    public ChartRequest(String servlet, String code, String period, HashMap params, Market market,
                        boolean snapshot) {
        this.servlet = servlet;
        this.code = code;
        this.period = period;
        this.params = params;
        this.market = market;
        this.snapshot = snapshot;
    }

    /** Marks the transport loading and asks for the rows; they reach the transport's owner. */
    public void send(final ItemDividerDecoration transport) {
        Map<String, String> query = new HashMap<>();
        if (!code.isEmpty()) {
            query.put("code", code);
        }
        if (!period.isEmpty()) {
            query.put("minType", period);
        }
        query.putAll(params);
        if (hasExtraFields) {
            query.putAll(extraParams);
        }
        String url = servlet.startsWith("http") ? servlet
                : (extraSession.isEmpty() ? DEFAULT_HOST : extraSession) + servlet;
        transport.loading = true;
        RequestCommand.requestWithParams(url, query, rows -> {
            // A subscriber's own transport hands the rows to the subscriber, others to their owner.
            if (transport.owner instanceof SubscriberBase) {
                transport.loading = false;
                ((SubscriberBase) transport.owner).receive(rows, market);
            } else {
                transport.onResult(rows, market);
            }
        }, error -> transport.loading = false);
    }
}
