/*
 * Connects a boolean stream to a quote subscriber. A true value subscribes the callback and a
 * false value unsubscribes it. On subscription, the Disposable goes into the controller's
 * disposables map under "newSortQuoteSubscriber-" followed by subscriberKey. Subscribers that
 * share a key share that map entry.
 */
package app.quote4;

import android.util.Log;

import app.chart2.QuoteSubscriber;
import app.chart2.QuoteSubscriptionParams;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public final class SortSubscriber implements Observer {
    public final SortSubscriberController manager;
    public final String subscriberKey;
    public final QuoteSubscriptionParams codeHolder;
    public final QuoteSubscriber callback;

    public SortSubscriber(
            SortSubscriberController manager,
            String subscriberKey,
            QuoteSubscriptionParams codeHolder,
            QuoteSubscriber callback) {
        this.manager = manager;
        this.subscriberKey = subscriberKey;
        this.codeHolder = codeHolder;
        this.callback = callback;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        this.manager.disposables.put("newSortQuoteSubscriber-" + this.subscriberKey, d);
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public final void onNext(Object value) {

        // The value must be a Boolean, because anything else fails the cast. Subscribing needs
        // both the code list and the field list on codeHolder, but unsubscribing checks neither.
        if ((boolean)value) {
            if (this.codeHolder.StockCodeList == null || this.codeHolder.stockFields == null) {
                Log.w("SortSubscriberController", "StockCodeList or StockSubscribeFieldID is null !!!");
                return;
            }

            // The callback is copied to a local and null-checked, so a subscriber built without a
            // callback ignores every value.
            QuoteSubscriber callback = this.callback;
            if (callback != null) {
                callback.subscribe();
            }
        } else {
            QuoteSubscriber callback = this.callback;
            if (callback != null) {
                callback.unsubscribe();
            }
        }
    }

    @Override
    public final void onComplete() {
    }
}
