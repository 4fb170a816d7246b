/*
 * Consumer whose accept drops any throwable it receives, so errors pass silently.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

public final class DiscardErrorConsumer implements Consumer {
  @Override
  public final void accept(Object throwable) {
    // errors are ignored
  }
}
