package app.quote3;

import java.util.HashMap;

/** A second Map with an "out of connection period" notice message. */
public final class OutOfPeriodNoticeAlt extends HashMap {

  /**
   * Holds the same entry as OutOfPeriodNotice, so equals between them is true.
   */
  public OutOfPeriodNoticeAlt() {
    put("message", "Out of connection period!");
  }
}
