package observer;

import io.reactivex.disposables.Disposable;

/**
 * Receives the values of a subscribed source: first its subscription handle, then each value.
 */
public interface ChartObserver {
    void onSubscribe(Disposable subscription);

    void onNext(Object value);

    void onError(Throwable e);

    void onComplete();
}
