/*
 * Timer task that passes its chart request map to the client's subscribe map handler on every run,
 * on the timer's thread.
 */
package app.quote3;

import java.util.TimerTask;

public final class ChartRequestTimerTask extends TimerTask {
    public final QuoteDataCore client;
    public final ChartDataRequest params;

    public ChartRequestTimerTask(QuoteDataCore client, ChartDataRequest params) {
        this.client = client;
        this.params = params;
    }

    @Override
    public final void run() {
        this.client.handleSubscribeMap(this.params);
    }
}
