package app.quote4;

import app.event.DataEvent;
import io.reactivex.functions.Consumer;
import market.Market;

/**
 * Hands every data event of one market to a handler.
 */
public final class MarketSubscriber implements Consumer {
    public final Market market;
    public final MessageHandler handler;

    public MarketSubscriber(Market market, MessageHandler handler) {
        this.market = market;
        this.handler = handler;
    }

    @Override
    public final void accept(Object value) {
        DataEvent event = (DataEvent) value;
        if (event.getType() == this.market) {
            this.handler.onMessage(event);
        }
    }
}
