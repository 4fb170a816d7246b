package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.chart2.QuoteSubscription;
import app.quote2.IpoStock;
import app.quote4.DefaultFeedSource;
import app.quote4.SessionController;
import market.Market;

/**
 * Message type 1: quote replies. Line 1 names the fields, each further line is one instrument's
 * values in that order. The rows go to the subscription the reply answers (its transport); a frame
 * of the stream (a reply or a push, no transport) goes to the quote subscriptions of the market's
 * session that asked for one of its codes. Not the callback.QuoteHandler that opens quote screens.
 */
public final class QuoteHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        List rows = (List) data;
        SessionController session = DefaultFeedSource.instance.getSessionController(market);
        if (transport != null || session == null) {
            super.afterFormat(message, data, market, transport, raw);
        } else if (rows.size() > 2) {
            for (Object item : new ArrayList(session.listeners.subscribers.values())) {
                QuoteSubscription subscription = (QuoteSubscription) item;
                for (Object row : rows.subList(2, rows.size())) {
                    if (subscription.codes != null && subscription.codes.contains(((String[]) row)[0])) {
                        subscription.receive(new ArrayList(rows.subList(1, rows.size())), market);
                        break;
                    }
                }
            }
        }
    }
}
