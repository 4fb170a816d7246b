/*
 * Ties a chart to a connection-state stream and re-subscribes it on each connected emission, or on
 * every emission while the static connection check is off. Each such emission wipes the code's
 * cached chart data. The subscribe process then reruns only when an active entry for the code and
 * market still exists. The stream's Disposable is stored under a key with the plain chart prefix.
 */
package app.quote3;

import java.util.ArrayList;

import config.AdjustType;
import config.Listener;
import io.reactivex.disposables.Disposable;
import observer.ChartObserver;
import market.Market;
import app.quote4.SessionController;

public final class ChartSubscribeObserver implements ChartObserver {
    public final QuoteDataCore client;
    public final Market market;
    public final String code;
    public final SessionController subscriptionState;
    public final Listener model;
    public final ArrayList stockCodes;
    public final String period;
    public final Integer range;
    public final String dataType;
    public final String session;
    public final boolean isSnapshot;
    public final boolean isDelay;
    public final AdjustType adjustType;
    public final boolean sessionCombine;
    public final boolean isTradingDayOnly;

    @Override
    public final void onComplete() {
    }

    public ChartSubscribeObserver(QuoteDataCore client, Market market, String code, SessionController subscriptionState, Listener model, ArrayList stockCodes, String period, Integer range, String dataType, String session, boolean isSnapshot, boolean isDelay, AdjustType adjustType, boolean sessionCombine, boolean isTradingDayOnly) {
        this.client = client;
        this.market = market;
        this.code = code;
        this.subscriptionState = subscriptionState;
        this.model = model;
        this.stockCodes = stockCodes;
        this.period = period;
        this.range = range;
        this.dataType = dataType;
        this.session = session;
        this.isSnapshot = isSnapshot;
        this.isDelay = isDelay;
        this.adjustType = adjustType;
        this.sessionCombine = sessionCombine;
        this.isTradingDayOnly = isTradingDayOnly;
    }

    @Override
    public final void onSubscribe(Disposable subscription) {
        // For example, market string form X and code 700 give the key chartSubscribe-X-700.
        QuoteDataCore.accessSubscriptionTasks(client).put("chartSubscribe-" + market + "-" + code, subscription);
    }

    @Override
    public final void onNext(Object isConnected) {
        // A value that is not a Boolean fails the cast; a false value is ignored unless the
        // connection check is disabled.
        if (((Boolean) isConnected).booleanValue() || !QuoteDataCore.connectEnabled) {
            // The cache is emptied even when the active lookup below finds nothing.
            client.clearChartData(code);
            // The active entry is keyed by code, a vertical bar and the market's string form, e.g.
            // 700|X.
            if (QuoteDataCore.accessActiveSubscriptions(client).get(code + "|" + market.toString()) != null) {
                SessionController sessionController = subscriptionState;
                // A new chart handler is created for each resubscription.
                client.chartSubscribeProcess(stockCodes, market, sessionController.services.getScheduler(), code, model, period, range, dataType, session, sessionCombine, isTradingDayOnly, isDelay, adjustType, isSnapshot, client.createChartHandler(code, market, model, dataType, sessionCombine));
            }
        }

    }

    @Override
    public final void onError(Throwable t) {
    }
}
