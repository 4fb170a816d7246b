/*
 * Timer task that asks the client to fetch the trade status, catching any exception so it cannot
 * end the timer's thread.
 */
package app.quote3;

import java.util.TimerTask;

public final class ConnectionPeriodTask extends TimerTask {
    public final QuoteDataCore client;

    public ConnectionPeriodTask(QuoteDataCore client) {
        this.client = client;
    }

    @Override
    public final void run() {
        try {
            this.client.fetchTradeStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
