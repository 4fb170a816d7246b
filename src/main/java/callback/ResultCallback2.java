package callback;

/**
 * Result of a watchlist request: 0 on success, otherwise the error code (or, for a load, the count).
 */
public interface ResultCallback2 {

    void onResult(int result);
}
