package app.chart2;

import app.chart.QuoteRequest;
import app.data.callback.ResultCallback;

import java.util.List;

import market.Market;

/**
 * The channel an HTTP quote or chart request answers through: it belongs to one owner (a
 * subscriber or the ASA loader, named by its tag), is marked loading while a request is out,
 * and hands the results to the owner when the owner takes them (a ResultCallback).
 */
public class ItemDividerDecoration {
    public final String tag;
    public final Object owner;
    /** Set once the owner's request has been made. */
    public volatile boolean active;
    /** True while a request sent through this channel has not answered. */
    public volatile boolean loading;

    public ItemDividerDecoration(String tag, Object owner) {
        this.tag = tag;
        this.owner = owner;
    }

    /** Sends the request through this channel. */
    public void submit(QuoteRequest request) {
        loading = true;
        request.send(this);
    }

    /** A list answer for the market. */
    public void onResult(List result, Market market) {
        loading = false;
        if (owner instanceof ResultCallback) {
            ((ResultCallback) owner).onResultList(result, market);
        }
    }

    /** An event answer (progress, completion, failure) for the market. */
    public void onEvent(int type, Market market, Object data) {
        if (owner instanceof ResultCallback) {
            ((ResultCallback) owner).onResultEvent(type, market, data);
        }
    }

    /** Cached chart entries for the subscriber, for the session they were built for. */
    public void onChartData(List entries, Market session) {
        onResult(entries, session);
    }

    @Override
    public String toString() {
        return tag;
    }
}
