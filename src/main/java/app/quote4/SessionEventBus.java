package app.quote4;

import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The quote sessions' event bus: every event dispatched (session, login and result events,
 * subscribe requests, data) goes to each stream observing its class, in dispatch order.
 */
public final class SessionEventBus {
    private final CopyOnWriteArrayList<Receiver> receivers = new CopyOnWriteArrayList<>();

    /** A stream of the dispatched events that are instances of type. */
    public Observable<Object> observe(final Class type) {
        return new Observable<Object>() {
            @Override
            protected void subscribeActual(Observer<? super Object> observer) {
                Receiver receiver = new Receiver(type, observer);
                observer.onSubscribe(receiver);
                if (!receiver.disposed) {
                    receivers.add(receiver);
                }
            }
        };
    }

    public void dispatch(Object event) {
        for (Receiver receiver : receivers) {
            if (receiver.type.isInstance(event)) {
                receiver.observer.onNext(event);
            }
        }
    }

    private final class Receiver implements Disposable {
        final Class type;
        final Observer<? super Object> observer;
        volatile boolean disposed;

        Receiver(Class type, Observer<? super Object> observer) {
            this.type = type;
            this.observer = observer;
        }

        @Override
        public void dispose() {
            disposed = true;
            receivers.remove(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
