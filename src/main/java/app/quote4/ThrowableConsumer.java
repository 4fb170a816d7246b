/*
 * Accepts an error, casts it to Throwable and takes no further action.
 */
package app.quote4;

import io.reactivex.functions.Consumer;

public final class ThrowableConsumer implements Consumer {
   @Override
   public final void accept(Object value) {
      Throwable throwable = (Throwable)value;
   }
}
