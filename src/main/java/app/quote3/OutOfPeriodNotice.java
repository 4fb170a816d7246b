package app.quote3;

import java.util.HashMap;

/** A Map with an "out of connection period" notice message. */
public final class OutOfPeriodNotice extends HashMap {

  /**
   * Each instance is a new, mutable map with one "message" entry.
   */
  public OutOfPeriodNotice() {
    put("message", "Out of connection period!");
  }
}
