package app.chart;

import java.util.List;

import app.cache.ChartCache;
import app.chart2.ItemDividerDecoration;
import app.market.LineBuffer;
import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;
import app.quote3.StringUtil2;
import market.Market;

/**
 * A request for snapshot lists (the ASA load) on a session's quote stream: its kind (1 a full load,
 * 2 a pending item, 3 a bundle), the items (topic codes) and the keys (catalogs) they belong to.
 * The replies to its sequence number go to the transport it was sent for.
 */
public final class QuoteRequest {
    public final int type;
    public final List items;
    public final List keys;
    public final Market market;
    public ProcessorConfig config;

    public QuoteRequest(int type, List items, List keys, Market market) {
        this.type = type;
        this.items = items;
        this.keys = keys;
        this.market = market;
    }

    /** Registers the transport under the request's sequence number and sends the request line. */
    public void send(ItemDividerDecoration transport) {
        int seq = config.getListener().requestCounter++;
        MemoHolder receivers = new MemoHolder(seq, new ResultHolder(null));
        receivers.addItem(new FlaggedValue(false, transport));
        ChartCache cache = config.getMonitor();
        cache.subscribersById.put(seq, receivers);
        LineBuffer line = new LineBuffer(type, seq);
        line.appendPart(StringUtil2.join(keys, "|"));
        line.appendPart(StringUtil2.join(items, "|"));
        config.getEventBus().socket.sendCommand(line.toString());
    }
}
