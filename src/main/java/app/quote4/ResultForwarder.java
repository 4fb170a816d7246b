/*
 * RxJava consumer that casts each value to LoginEvent and passes it to the listener's onQuote. A
 * value of any other type makes the cast throw ClassCastException.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

import app.event.LoginEvent;

public final class ResultForwarder implements Consumer {
  public final QuoteFilteredListener handler;

  public ResultForwarder(QuoteFilteredListener handler) {
    this.handler = handler;
  }

  @Override
  public final void accept(Object value) {
    LoginEvent event = (LoginEvent) value;
    this.handler.onQuote(event);
  }
}
