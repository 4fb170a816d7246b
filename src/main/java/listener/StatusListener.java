package listener;

/**
 * Receives the start-up status bits that AppInitializer reports as its loading steps finish.
 */
public interface StatusListener {

    /**
     * @param flags the finished steps so far, one bit each (AppInitializer FLAG_CONTEXT,
     *              FLAG_RELOAD_REQUEST, FLAG_POLL_RESPONSE)
     */
    void onStatusChanged(int flags);
}
