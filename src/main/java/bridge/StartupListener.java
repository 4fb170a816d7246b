package bridge;

import listener.StatusListener;

/**
 * The start screen's progress. AppInitializer reports its status bits as a StatusListener; they
 * arrive here as the progress.
 */
public interface StartupListener extends StatusListener {

    /**
     * @param progress the finished loading steps, one bit each
     */
    void onProgressUpdate(int progress);

    @Override
    default void onStatusChanged(int flags) {
        onProgressUpdate(flags);
    }
}
