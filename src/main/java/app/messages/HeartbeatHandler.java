package app.messages;

import java.util.List;

import app.chart2.ItemDividerDecoration;
import app.quote2.IpoStock;
import market.Market;

import app.event.ResultEvent;
import app.quote4.QuoteSubscriptions;

/**
 * Message type 0: the server's heartbeat. It is posted as an NSS heartbeat result event of the
 * market, carrying the heartbeat line under "data".
 */
public final class HeartbeatHandler extends CsvLineHandler {

    @Override
    public void afterFormat(IpoStock message, Object data, Market market, ItemDividerDecoration transport,
            List raw) {
        // The heartbeat line (line 1, the server time in ms) is the payload; HeartbeatPayload keeps
        // it under "data", where QuoteDataCore.handleCoreEvent parses it as a long.
        List rows = (List) data;
        String payload = rows.size() > 1 ? ((String[]) rows.get(1))[0] : "";
        QuoteSubscriptions.registerResultEvent(
                new ResultEvent<>(ResultEvent.NSS_HEARTBEAT, "NssHeartbeat", market.toString(), payload));
    }
}
