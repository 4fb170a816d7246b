package app.network;

import java.util.HashMap;
import java.util.TimerTask;

import app.event.SessionEvent;
import app.quote4.QuoteSubscriptions;

/**
 * The watch dog's check, run once 16 s after a reconnect started: while the reconnect is still
 * pending (ready not cleared), it reports an initialize timeout for the session's market. The
 * watch dog can then be scheduled again.
 */
final class UatEnvProfile extends TimerTask {
    private final ReconnectScheduler watchDog;

    UatEnvProfile(ReconnectScheduler watchDog) {
        this.watchDog = watchDog;
    }

    @Override
    public void run() {
        watchDog.started = false;
        if (watchDog.ready && !watchDog.paused && watchDog.config != null) {
            HashMap payload = new HashMap();
            payload.put("message", "Reconnect timeout");
            QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.INITIALIZE_TIMEOUT, "InitializeTimeout",
                    watchDog.config.getSessionKey(), payload));
        }
    }
}
