package services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process's event bus (GlobalHolder.session.store): observe(type) gives the stream of the events of a
 * class, and publish(event) hands an event to every stream whose class it is an instance of, on the
 * publishing thread.
 */
public final class AppServices {

    private static AppServices instance;

    private final Map<Class<?>, EventStream> streams = new ConcurrentHashMap<>();

    private AppServices() {
    }

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /** Makes the bus if it does not exist yet. */
    public static void initialize() {
        getInstance();
    }

    /** The stream of the events of the class (and its subclasses). */
    public f7.a_2 observe(Class<?> type) {
        EventStream stream = streams.get(type);
        if (stream == null) {
            streams.putIfAbsent(type, new EventStream());
            stream = streams.get(type);
        }
        return stream;
    }

    public void publish(Object event) {
        for (Map.Entry<Class<?>, EventStream> entry : streams.entrySet()) {
            if (entry.getKey().isInstance(event)) {
                entry.getValue().emit(event);
            }
        }
    }

    /** A stream that passes each published event to the observers subscribed at that moment. */
    private static final class EventStream extends f7.a_2 {
        private final CopyOnWriteArrayList<f7.c_2> observers = new CopyOnWriteArrayList<>();

        @Override
        protected void m(final f7.c_2 observer) {
            observers.add(observer);
            final AtomicBoolean disposed = new AtomicBoolean();
            observer.b(new g7.b_2() {
                @Override
                public void a() {
                    if (!disposed.getAndSet(true)) {
                        observers.remove(observer);
                    }
                }

                @Override
                public boolean isDisposed() {
                    return disposed.get();
                }
            });
        }

        void emit(Object event) {
            for (f7.c_2 observer : observers) {
                observer.d(event);
            }
        }
    }
}
