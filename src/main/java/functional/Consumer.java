package functional;

/**
 * Callback that takes one value.
 */
public interface Consumer {
    void accept(Object value);
}
