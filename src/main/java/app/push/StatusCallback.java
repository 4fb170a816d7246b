package app.push;

/**
 * Result of a push message-type registration: true when the server accepted it.
 */
public interface StatusCallback {

    void onResult(boolean isSuccess);
}
