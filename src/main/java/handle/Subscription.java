package handle;

/**
 * Handle of a running subscription; cancel stops delivery to its observer.
 */
public interface Subscription {
    void cancel();
}
