package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The quote core's threads: a pool for network and parsing work, and the main thread's handler.
 */
public final class ThreadPools {
    /** One thread, so the core's tasks run in the order given (an unsubscribe before the subscribe after it). */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadPools() {
    }
}
