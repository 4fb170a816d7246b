package app.network;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;
import app.concurrent.ThreadPools;
import java.util.Timer;
import market.Market;

public final class ReconnectScheduler extends ResultCallback {

    public ProcessorConfig config;
    public Market mode;
    public boolean paused = false;
    public long timestamp = 0L;
    public boolean ready = false;
    public boolean started = false;

    @Override
    public final void onResult(ProcessorConfig config) {
        this.config = config;
    }

    /**
     * Does nothing unless ready is set and started is still false; started is set later, on the
     * executor thread, not in this method.
     */
    public final void scheduleReconnect() {
        if (ready && !started) {
            ThreadPools.executor.submit(() -> {
                started = true;
                Timer timer = new Timer();
                // Runs the follow-up task once, 16 seconds later.
                timer.schedule(new UatEnvProfile(this), 16000);
            });
        }
    }
}
