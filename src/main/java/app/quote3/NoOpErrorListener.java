package app.quote3;

import app.event.SessionEvent;

/** Event callback that ignores every event. */
public final class NoOpErrorListener implements CoreEventCallback {

  /**
   * Every event, errors included, is dropped without any side effect.
   */
  public NoOpErrorListener() {}

  @Override
  public final void onCoreEvent(SessionEvent event) {}
}
