package app.chart;

import app.chart2.ItemDividerDecoration;
import app.model2.ProcessorConfig;

/**
 * Base of a chart subscription handler: the session config (engine) whose chart cache and
 * subscription manager it registers subscribers in, and the subscribe/unsubscribe of one subscriber.
 */
public abstract class UatEnvProfile {
    public ProcessorConfig engine;
    public final int type;

    protected UatEnvProfile(ProcessorConfig engine, int type, ItemDividerDecoration subscriber) {
        this.engine = engine;
        this.type = type;
    }

    public abstract void subscribe(ItemDividerDecoration subscriber);

    public abstract void unsubscribe(ItemDividerDecoration subscriber);
}
