package app.chart2;

import java.util.List;

/**
 * Extension of {@link QuoteSubscription} that adds chart-specific state
 * fields used by sub-classes such as {@link DayChartSubscriber}.
 *
 * @see QuoteSubscription
 */
public abstract class ChartSubscriberBase extends QuoteSubscription {

    // --- fields ---
    public String ticker;
    /**
     * Read by DayChartSubscriber when building the request. requestType is compared with "SNAP"
     * and "STREAM_SNAP", and a limit of 0 sends no limit.
     */
    public String session;
    public boolean delayed;
    public boolean useCoreSession;
    public String requestType;
    public boolean today;
    public int limit;
    /** The chart keys asked for, the first one used; config is the chart subscription that started it. */
    public List periods;
    public ChartSubscription config;
    public boolean alwaysUpdate;
    public boolean silent;

    public ChartSubscriberBase(final String tag) {
        super(tag);
    }

    public void setChartKeys(List chartKeys) {
        this.periods = chartKeys;
    }

    public void setContext(ChartSubscription context) {
        this.config = context;
    }
}
