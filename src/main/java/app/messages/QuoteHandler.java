package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.model2.ValueFormatter;
import app.quote2.IpoStock;
import market.Market;

/**
 * Message type 1: quote replies. Line 1 names the fields, each further line is one instrument's
 * values in that order. The rows go to the subscription the reply answers (its transport). Not
 * the callback.QuoteHandler that opens quote screens.
 */
public final class QuoteHandler extends ValueFormatter {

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
        List rows = (List) data;
        if (transport != null && rows.size() > 1) {
            transport.onResult(new ArrayList(rows.subList(1, rows.size())), market);
        }
    }
}
