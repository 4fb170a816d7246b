package operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Keeps a reference to the upstream source for use in operators.
 */
abstract class UpstreamOperator extends Observable {
  /**
   * Set once in the constructor; every subclass shown subscribes to it once per observer.
   */
  protected final ObservableSource source;
  UpstreamOperator(ObservableSource source) {
    this.source = source;
  }
}
