package app.network;

import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.model2.FormatterEntry;
import app.model2.ProcessorConfig;
import app.model2.ValueFormatter;
import app.quote2.IpoStock;
import market.Market;

/**
 * Routes each text frame of the quote stream to the handler of its message type. The frame's first line
 * is the header "sequence,type,flag,..."; the type picks the handler the session's settings map it to
 * (the Csv*Handlers tables), which then reads the frame (formatValue) and acts on it (afterFormat).
 * Frames of a type with no handler are dropped.
 */
public final class MessageDispatcher {

    /** The session's settings (message type to handler); set through DataModuleRegistry.onResult. */
    public ProcessorConfig config;

    /**
     * @param text      the frame, lines separated by '\n'
     * @param requestId the request it answers, or -1 for pushed data
     * @param transport the chart transport that asked for it, or null
     * @param raw       a list that collects the raw rows, or null
     */
    public void dispatch(String text, Market market, int requestId, ItemDividerDecoration transport, List raw) {
        if (text == null || text.isEmpty() || config == null) {
            return;
        }
        int end = text.indexOf('\n');
        String[] header = (end < 0 ? text : text.substring(0, end)).split(",", -1);
        if (header.length < 2) {
            return;
        }
        String type = header[1].trim();
        Object entry = config.getSettings().get(type);
        if (!(entry instanceof FormatterEntry)) {
            return;
        }
        ValueFormatter handler = ((FormatterEntry) entry).getFormatter();
        if (handler == null) {
            return;
        }
        IpoStock message = new IpoStock(type);
        message.setValue(text);
        handler.beforeFormat(message, text, market, requestId);
        Object data = handler.formatValue(message);
        handler.afterFormat(message, data, market, transport, raw);
    }
}
