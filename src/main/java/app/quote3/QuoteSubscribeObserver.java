/*
 * Reacts to a connection-state stream for one quote subscription. On a true value, or on any value
 * while the static connection check is off, it reruns the client's quote subscribe process,
 * provided the code and market still have an active subscription entry. Unlike the chart
 * observers, it clears no data first.
 */
package app.quote3;

import market.Market;

import java.util.ArrayList;
import java.util.List;

import config.Listener;
import io.reactivex.disposables.Disposable;
import observer.ChartObserver;
import app.quote4.SessionController;

public final class QuoteSubscribeObserver implements ChartObserver {
    public final QuoteDataCore client;
    /**
     * Region names the subscription key; market keys the active entry and the resubscription.
     */
    public final Market region;
    public final String code;
    public final Market market;
    public final SessionController subscriptionState;
    public final Listener model;
    public final ArrayList stockCodes;
    public final String domain;
    public final String path;
    public final List fieldIds;
    public final String extraInfo;
    public final boolean isSnapshot;

    @Override
    public final void onComplete() {
    }

    public QuoteSubscribeObserver(QuoteDataCore client, Market region, String code, Market market, SessionController subscriptionState, Listener model, ArrayList stockCodes, String domain, String path, List fieldIds, String extraInfo, boolean isSnapshot) {
        this.client = client;
        this.region = region;
        this.code = code;
        this.market = market;
        this.subscriptionState = subscriptionState;
        this.model = model;
        this.stockCodes = stockCodes;
        this.domain = domain;
        this.path = path;
        this.fieldIds = fieldIds;
        this.extraInfo = extraInfo;
        this.isSnapshot = isSnapshot;
    }

    @Override
    public final void onSubscribe(Disposable subscription) {
        // For example, region string form X and code 700 give quoteSubscribe-X-700.
        QuoteDataCore.accessSubscriptionTasks(client).put("quoteSubscribe-" + region + "-" + code, subscription);
    }

    @Override
    public final void onNext(Object isTalroTiaConnected) {
        if (((Boolean)isTalroTiaConnected).booleanValue() || !QuoteDataCore.connectEnabled) {
            // The active entry is keyed by code, a vertical bar and the market's string form, e.g.
            // 700|Y.
            if (QuoteDataCore.accessActiveSubscriptions(client).get(code + "|" + market.toString()) != null) {
                SessionController sessionController = this.subscriptionState;
                // A fresh quote handler is built for each resubscription, using the scheduler from
                // the captured session controller.
                client.quoteSubscribeProcess(code, model, market, stockCodes, domain, path, fieldIds, extraInfo, isSnapshot, sessionController.services.getScheduler(), client.createQuoteHandler(model, code, market, isSnapshot));
            }
        }

    }

    @Override
    public final void onError(Throwable t) {
    }
}
