package app.quote3;

import java.util.HashMap;

/** A second Map with a "connection period reached" notice message. */
public final class PeriodReachedNoticeAlt extends HashMap {

  /**
   * Holds the same entry as PeriodReachedNotice, so equals between them is true.
   */
  public PeriodReachedNoticeAlt() {
    put("message", "Connection period reached!");
  }
}
