package app.messages;

import java.util.ArrayList;
import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.model2.ValueFormatter;
import app.quote2.IpoStock;
import com.talrotia.library.android.util.StringUtil;
import market.Market;

/**
 * The message handlers' common part: a message's lines split into rows, and (unless a handler posts
 * them elsewhere) the rows after the header handed to the subscription the reply answers (its transport).
 */
abstract class CsvLineHandler extends ValueFormatter {

    /**
     * The message's lines (its value is the frame text, one CSV line a row), each split at its
     * commas (a value holding commas comes quoted). Line 0 is the header: request sequence, message
     * type, realtime flag.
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
                rows.add(StringUtil.parseCsvLine(line));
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
