package subscriber;

import java.util.Objects;

import config.Listener;

/**
 * One subscriber the quote core knows: its name, its listener and, for charts and quotes, a kind
 * (null for sorts). Two keys are equal when name and kind are, so a subscriber is listed once.
 */
public final class SubscriberKey {
    public final String name;
    public final Listener listener;
    public final Integer kind;

    public SubscriberKey(String name, Listener listener) {
        this(name, listener, null);
    }

    public SubscriberKey(String name, Listener listener, Integer kind) {
        this.name = name;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SubscriberKey)) {
            return false;
        }
        SubscriberKey key = (SubscriberKey) other;
        return Objects.equals(name, key.name) && Objects.equals(kind, key.kind);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, kind);
    }
}
