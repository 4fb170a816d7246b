package app.chart2;

import java.util.List;

import app.model2.ProcessorConfig;
import market.Market;

/**
 * A subscriber that a transport feeds: receive takes a reply as it arrives, dispatch hands a reply
 * to the listeners under its sequence number, and setRequest binds the processor configuration the
 * subscriber sends with.
 */
public abstract class SubscriberBase {

    public abstract void receive(List data, Market sessionKey);

    public abstract void dispatch(int seq, Market sessionKey, Object data);

    public abstract void setRequest(ProcessorConfig request);
}
