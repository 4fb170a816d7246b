package subject;

import java.util.concurrent.CopyOnWriteArrayList;

import handle.Subscription;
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

    public Subscription subscribe(final ChartObserver observer) {
        observers.add(observer);
        Subscription subscription = () -> observers.remove(observer);
        observer.onSubscribe(subscription);
        if (observers.contains(observer)) {
            observer.onNext(value);
        }
        return subscription;
    }

    /** Subscribes an Rx-like observer (f7.c_2); its handle cancels like any other. */
    public g7.b_2 subscribe(final f7.c_2 observer) {
        final Subscription[] handle = new Subscription[1];
        final boolean[] disposed = new boolean[1];
        g7.b_2 disposable = new g7.b_2() {
            @Override
            public void a() {
                disposed[0] = true;
                if (handle[0] != null) {
                    handle[0].cancel();
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed[0];
            }
        };
        handle[0] = subscribe(new ChartObserver() {
            @Override
            public void onSubscribe(Subscription subscription) {
                handle[0] = subscription;
                observer.b(disposable);
            }

            @Override
            public void onNext(Object v) {
                if (!disposed[0]) {
                    observer.d(v);
                }
            }

            @Override
            public void onError(Throwable e) {
                observer.c(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
        return disposable;
    }
}
