package app.account;

/**
 * Listener notified with two flags and an integer value.
 */
public interface Callback {
    /**
     * @param isDoneOrSuccess first flag
     * @param flag            second flag
     * @param value           integer value
     */
    void onStatusChanged(boolean isDoneOrSuccess, boolean flag, int value);
}
