package app.chart2;

/**
 * The feed subscriber ChartSubscriptionHandler starts for an intraday chart key ("15I"): streams the
 * chart key of its code over the session's socket and hands the bars to its listener as they come.
 */
public final class MinuteChartSubscriber extends ChartSubscriberBase {

    public MinuteChartSubscriber(final String tag) {
        super(tag);
    }

    @Override
    public void start() {
        setFieldIds(periods);
        super.start();
    }
}
