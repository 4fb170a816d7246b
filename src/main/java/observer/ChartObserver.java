package observer;

import handle.Subscription;

/**
 * Receives the values of a subscribed source: first its subscription handle, then each value.
 */
public interface ChartObserver {
    void onSubscribe(Subscription subscription);

    void onNext(Object value);

    void onError(Throwable e);

    void onComplete();
}
