package app.quote4;

import functional.b_2;

public final class ThrowableConsumer implements b_2 {
   @Override
   public final void accept(Object value) {
      // Errors are taken and dropped; a value that is not a Throwable throws ClassCastException.
      Throwable throwable = (Throwable)value;
   }
}
