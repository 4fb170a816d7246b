package services;

/**
 * The process-wide service store (GlobalHolder.session.store), made once on first use; the quote sessions
 * make sure of it before they attach to the session event bus.
 */
public final class AppServices {

    private static AppServices instance;

    private AppServices() {
    }

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /** Makes the store if it does not exist yet. */
    public static void initialize() {
        getInstance();
    }
}
