package app.chart2;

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

    public ChartSubscriberBase(final String tag) {
        super(tag);
    }
}
