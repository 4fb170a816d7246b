/*
 * Timer task that hands its quote request map to the client's subscribe map handler on each run,
 * on the timer's thread.
 */
package app.quote3;

import java.util.TimerTask;

public final class QuoteRequestTimerTask extends TimerTask {
    public final QuoteDataCore client;
    public final QuoteRequestParams params;

    public QuoteRequestTimerTask(QuoteDataCore client, QuoteRequestParams params) {
        this.client = client;
        this.params = params;
    }

    @Override
    public final void run() {
        this.client.handleSubscribeMap(this.params);
    }
}
