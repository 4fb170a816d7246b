package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.chart2.QuoteSubscriber;
import app.quote2.IpoStock;
import app.quote4.DefaultFeedSource;
import app.quote4.SessionController;
import market.Market;

/**
 * Sort replies (message types 2 to 6, 14 to 17 and 20 to 23): line 1 names the fields, each
 * further line is one instrument of the sorted page, in rank order. The rows go to the
 * subscription the reply answers (its transport); a frame of the stream (no transport) goes to the
 * sort subscriber of the market's session whose request the header's sequence names.
 */
public final class SortHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        List rows = (List) data;
        SessionController session = DefaultFeedSource.instance.getSessionController(market);
        if (transport != null || session == null) {
            super.afterFormat(message, data, market, transport, raw);
        } else if (rows.size() > 1) {
            String seq = ((String[]) rows.get(0))[0].trim();
            for (Object subscriber : new ArrayList(session.sortController.subscribers.values())) {
                if (seq.equals(String.valueOf(((QuoteSubscriber) subscriber).requestId))) {
                    ((QuoteSubscriber) subscriber).receive(new ArrayList(rows.subList(1, rows.size())), market);
                }
            }
        }
    }
}
