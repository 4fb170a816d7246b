package app.home2;

/**
 * Answer of a market-status request: the status fields, or a failure.
 */
public interface StatusCallback {
    void onFailure();

    void onStatus(String[] params);
}
