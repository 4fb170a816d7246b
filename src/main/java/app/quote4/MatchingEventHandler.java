/*
 * RxJava consumer that casts each value to ResultEvent and calls ConnectionEventHandler.onResult.
 * It calls it only when the event's market is the same Market reference as the expected one, so
 * each handler sees only its own market's events.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

import app.event.ResultEvent;

import market.Market;

public final class MatchingEventHandler implements Consumer {
  public final Market expected;
  public final ConnectionEventHandler handler;

  public MatchingEventHandler(Market expected, ConnectionEventHandler handler) {
    this.expected = expected;
    this.handler = handler;
  }

  @Override
  public final void accept(Object value) {
    ResultEvent event = (ResultEvent) value;
    if (this.expected == event.getMarket()) {
      this.handler.onResult(event);
    }

  }
}
