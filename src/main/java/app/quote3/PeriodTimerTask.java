/*
 * Each time its timer fires it, this task asks the captured session to check its connection
 * periods; it keeps no state of its own.
 */
package app.quote3;

import java.util.TimerTask;

/** Timer task that checks the connection periods. */
public final class PeriodTimerTask extends TimerTask {

  public PeriodTimerTask(QuoteDataCore session) {
    this.session = session;
  }

  @Override
  public final void run() {
    QuoteDataCore core = this.session;
    core.checkConnectionPeriods();
  }

  public final QuoteDataCore session;
}
