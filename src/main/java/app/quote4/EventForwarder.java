/*
 * RxJava consumer that casts each value to ResultEvent and passes it to the listener's onResult. A
 * value of any other type makes the cast throw ClassCastException.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

import app.event.ResultEvent;

public final class EventForwarder implements Consumer {
  public final QuoteResultListener handler;

  public EventForwarder(QuoteResultListener handler) {
    this.handler = handler;
  }

  @Override
  public final void accept(Object value) {
    ResultEvent event = (ResultEvent) value;
    this.handler.onResult(event);
  }
}
