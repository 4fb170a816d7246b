package callback;

/**
 * The application's state as the library sees it (held by AppStateHelper.setDataManager).
 */
public interface DataManager {

    /** True while the app has a started activity on screen. */
    boolean isForeground();

    /** True once the app is ready to react to the device (orientation changes). */
    boolean isReady();

    /** Reconnects the quote socket (the app came back to the foreground). */
    void reconnect();

    /** Checks the app version again after a return to the foreground. */
    void resubscribe();
}
