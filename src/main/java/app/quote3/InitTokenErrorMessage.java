package app.quote3;

import java.util.HashMap;

/** A Map with an "init token error" message entry. */
public final class InitTokenErrorMessage extends HashMap {

  /**
   * This text is also the message InitSubscriber passes to reportError.
   */
  public InitTokenErrorMessage() {
    put("message", "Init core error! Token cannot be retrieved!");
  }
}
