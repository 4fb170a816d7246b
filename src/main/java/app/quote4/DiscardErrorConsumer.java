package app.quote4;

import functional.b_2;

/**
 * Error callback that drops every throwable without logging or rethrowing.
 */
public final class DiscardErrorConsumer implements b_2 {
  @Override
  public final void accept(Object throwable) {
    // errors are ignored
  }
}
