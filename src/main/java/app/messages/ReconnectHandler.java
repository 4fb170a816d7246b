package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.model2.ValueFormatter;
import app.quote2.IpoStock;
import market.Market;

import app.event.ResultEvent;
import app.quote4.QuoteSubscriptions;

/**
 * Message type 10: the server asks the client to connect again. It is posted as an NSS reconnect
 * result event of the market.
 */
public final class ReconnectHandler extends ValueFormatter {

    /**
     * The message's lines (its value is the frame text, one CSV line a row), each split at its
     * commas. Line 0 is the header: request sequence, message type, realtime flag.
     */
    @Override
    public Object formatValue(IpoStock message) {
        List<String[]> rows = new ArrayList<>();
        String text = message.getValue();
        if (text == null) {
            return rows;
        }
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    /** Message handlers keep no session settings. */
    @Override
    public void onResult(app.model2.ProcessorConfig config) {
    }

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        QuoteSubscriptions.registerResultEvent(
                new ResultEvent<>(ResultEvent.NSS_RECONNECT, "NssReconnect", market.toString(), null));
    }
}
