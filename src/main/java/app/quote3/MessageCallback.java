package app.quote3;

/** Callback that receives a string message. */
public interface MessageCallback {

  /**
   * This is the single abstract method, so a lambda can implement it.
   */
  void accept(String message);
}
