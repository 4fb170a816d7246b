package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.quote2.IpoStock;
import market.Market;

import app.event.ResultEvent;
import app.quote4.QuoteSubscriptions;

/**
 * Message type 9: news headlines. The rows after the header are posted with an NSS news result
 * event of the market.
 */
public final class NewsHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        List rows = (List) data;
        List news = rows.size() > 1 ? new ArrayList(rows.subList(1, rows.size())) : new ArrayList();
        QuoteSubscriptions.registerResultEvent(
                new ResultEvent<>(ResultEvent.NSS_NEWS_LOAD, "NssNewsLoad", market.toString(), news));
    }
}
