package bridge;

import callback.DataManager;

/**
 * The application object's controls. MyApplication implements them; the library reaches them as
 * its DataManager.
 */
public interface AppController extends DataManager {

    /** True while at least one activity sits between onStart and onStop. */
    boolean hasStartedActivities();

    /** Runs the version check. */
    void releaseResources();

    /** Exits the whole app. */
    void onAppExit();

    /** Reconnects the quote socket. */
    void clearSession();

    @Override
    default boolean isForeground() {
        return hasStartedActivities();
    }

    @Override
    default boolean isReady() {
        return hasStartedActivities();
    }

    @Override
    default void reconnect() {
        clearSession();
    }

    @Override
    default void resubscribe() {
        releaseResources();
    }
}
