package app.quote3;

import handle.Subscription;
import observer.ChartObserver;

/**
 * Hands each US trade status that the core's status source takes to one subscriber's callback.
 * The subscription is kept under the subscriber's name, so clearStatusForStock can end it.
 */
public final class TradeStatusObserver implements ChartObserver {
    public final QuoteDataCore client;
    public final String subscriber;
    public final MessageCallback listener;

    public TradeStatusObserver(QuoteDataCore client, String subscriber, MessageCallback listener) {
        this.client = client;
        this.subscriber = subscriber;
        this.listener = listener;
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        QuoteDataCore.accessSubscriptionTasks(this.client).put(this.subscriber, subscription);
    }

    @Override
    public final void onNext(Object status) {
        // The source starts empty; an empty status tells nothing yet.
        String value = (String) status;
        if (value != null && !value.isEmpty()) {
            this.listener.accept(value);
        }
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onComplete() {
    }
}
