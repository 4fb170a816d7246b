/*
 * Runs each submitted task later on the app's main thread by posting it to a Handler bound to the
 * main Looper.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}
