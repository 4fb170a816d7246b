/*
 * Timer task that hands its industry sort map to the client's subscribe map handler on each run,
 * on the timer's thread.
 */
package app.quote3;

import java.util.TimerTask;

public final class IndustrySortTimerTask extends TimerTask {
    public final QuoteDataCore client;
    public final IndustrySortParams params;

    public IndustrySortTimerTask(QuoteDataCore client, IndustrySortParams params) {
        this.client = client;
        this.params = params;
    }

    @Override
    public final void run() {
        this.client.handleSubscribeMap(this.params);
    }
}
