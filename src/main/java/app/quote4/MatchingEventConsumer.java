/*
 * RxJava consumer that casts each value to SessionEvent and forwards it to the dispatcher's
 * onCoreEvent. It forwards only when the event's type is the same Market reference as the expected
 * one, so events for other markets are dropped. A value that is not a SessionEvent makes the cast
 * throw.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

import app.event.SessionEvent;

import app.quote3.CoreEventDispatcher;

import market.Market;

public final class MatchingEventConsumer implements Consumer {
  public final Market expected;
  public final CoreEventDispatcher delegate;

  public MatchingEventConsumer(Market expected, CoreEventDispatcher delegate) {
    this.expected = expected;
    this.delegate = delegate;
  }

  @Override
  public final void accept(Object value) {
    SessionEvent event = (SessionEvent) value;
    if (this.expected == event.getType()) {
      this.delegate.onCoreEvent(event);
    }

  }
}
