package app.messages;

import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.quote2.IpoStock;
import market.Market;

import app.event.ResultEvent;
import app.quote4.QuoteSubscriptions;

/**
 * Message type 10: the server asks the client to connect again. It is posted as an NSS reconnect
 * result event of the market.
 */
public final class ReconnectHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        QuoteSubscriptions.registerResultEvent(
                new ResultEvent<>(ResultEvent.NSS_RECONNECT, "NssReconnect", market.toString(), null));
    }
}
