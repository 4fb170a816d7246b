package app.quote4;

import java.util.concurrent.CopyOnWriteArrayList;

import f7.a_2;
import f7.c_2;

/**
 * The quote sessions' event bus: every event dispatched (session, login and result events,
 * subscribe requests, data) goes to each stream observing its class, in dispatch order.
 */
public final class SessionEventBus {
    private final CopyOnWriteArrayList<Receiver> receivers = new CopyOnWriteArrayList<>();

    /** A stream of the dispatched events that are instances of type. */
    public a_2 observe(final Class type) {
        return new a_2() {
            @Override
            protected void m(c_2 observer) {
                Receiver receiver = new Receiver(type, observer);
                observer.b(receiver);
                if (!receiver.disposed) {
                    receivers.add(receiver);
                }
            }
        };
    }

    public void dispatch(Object event) {
        for (Receiver receiver : receivers) {
            if (receiver.type.isInstance(event)) {
                receiver.observer.d(event);
            }
        }
    }

    private final class Receiver implements g7.b_2 {
        final Class type;
        final c_2 observer;
        volatile boolean disposed;

        Receiver(Class type, c_2 observer) {
            this.type = type;
            this.observer = observer;
        }

        @Override
        public void a() {
            disposed = true;
            receivers.remove(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
