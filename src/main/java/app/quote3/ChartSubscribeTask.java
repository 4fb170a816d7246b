/*
 * Defers one call to the client's chart subscribe body. The constructor records all of that call's
 * arguments, and run passes them on unchanged on whichever thread executes the task.
 */
package app.quote3;

import java.util.List;

import config.AdjustType;
import config.Listener;
import market.Market;

/**
 * Captures every argument of chartSubscribeBody so the call can run later as a Runnable. Lists are
 * held by reference, so changes made before the run are seen.
 */
public final class ChartSubscribeTask implements Runnable {
    public final QuoteDataCore client;
    public final String subscriberName;
    public final boolean isSnapshot;
    public final Listener model;
    public final Market market;
    public final List stockCodes;
    public final String period;
    public final Integer range;
    public final String type;
    public final String session;
    public final boolean chartSessionCombine;
    public final boolean isTradingDayOnly;
    /**
     * Kept apart from isSnapshot; the two flags reach the body as separate arguments.
     */
    public final boolean isSnapshotSubscriber;
    public final AdjustType adjustType;

    public ChartSubscribeTask(QuoteDataCore client, String subscriberName, boolean isSnapshot, Listener model, Market market, List stockCodes, String period, Integer range, String type, String session, boolean chartSessionCombine, boolean isTradingDayOnly, boolean isSnapshotSubscriber, AdjustType adjustType) {
        this.client = client;
        this.subscriberName = subscriberName;
        this.isSnapshot = isSnapshot;
        this.model = model;
        this.market = market;
        this.stockCodes = stockCodes;
        this.period = period;
        this.range = range;
        this.type = type;
        this.session = session;
        this.chartSessionCombine = chartSessionCombine;
        this.isTradingDayOnly = isTradingDayOnly;
        this.isSnapshotSubscriber = isSnapshotSubscriber;
        this.adjustType = adjustType;
    }

    @Override
    public final void run() {
        // Arguments follow the body's parameter order, which is also the constructor's order after
        // the client, so a change to either signature must keep the two in step.
        this.client.chartSubscribeBody(this.subscriberName, this.isSnapshot, this.model, this.market, this.stockCodes, this.period, this.range, this.type, this.session, this.chartSessionCombine, this.isTradingDayOnly, this.isSnapshotSubscriber, this.adjustType);
    }
}
