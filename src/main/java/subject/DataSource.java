package subject;

import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import observer.ChartObserver;

/**
 * Holds a current value and hands it to every observer: at once when it subscribes, then on each
 * update.
 */
public final class DataSource {
    private final CopyOnWriteArrayList<ChartObserver> observers = new CopyOnWriteArrayList<>();
    private volatile Object value;

    private DataSource(Object initial) {
        this.value = initial;
    }

    public static DataSource create(Object initial) {
        return new DataSource(initial);
    }

    public Object getValue() {
        return value;
    }

    /** Stores the value and passes it to every current observer. */
    public void update(Object newValue) {
        value = newValue;
        for (ChartObserver observer : observers) {
            observer.onNext(newValue);
        }
    }

    public Disposable subscribe(final ChartObserver observer) {
        observers.add(observer);
        Disposable subscription = Disposables.fromAction(() -> observers.remove(observer));
        observer.onSubscribe(subscription);
        if (observers.contains(observer)) {
            observer.onNext(value);
        }
        return subscription;
    }

    /** Subscribes an Rx observer; its handle disposes like any other. */
    public Disposable subscribe(final Observer observer) {
        final Disposable[] handle = new Disposable[1];
        final boolean[] disposed = new boolean[1];
        Disposable disposable = new Disposable() {
            @Override
            public void dispose() {
                disposed[0] = true;
                if (handle[0] != null) {
                    handle[0].dispose();
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed[0];
            }
        };
        handle[0] = subscribe(new ChartObserver() {
            @Override
            public void onSubscribe(Disposable subscription) {
                handle[0] = subscription;
                observer.onSubscribe(disposable);
            }

            @Override
            public void onNext(Object v) {
                if (!disposed[0]) {
                    observer.onNext(v);
                }
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
        return disposable;
    }
}
