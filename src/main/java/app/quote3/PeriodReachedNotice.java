package app.quote3;

import java.util.HashMap;

/** A Map with a "connection period reached" notice message. */
public final class PeriodReachedNotice extends HashMap {

  /**
   * Holds the same content as PeriodReachedNoticeAlt, so the two compare equal as maps.
   */
  public PeriodReachedNotice() {
    put("message", "Connection period reached!");
  }
}
