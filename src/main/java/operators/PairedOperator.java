package operators;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.DisposableLambdaObserver;

/**
 * Subscribes to the upstream source with a subscriber built from two given functions.
 */
public final class PairedOperator extends UpstreamOperator {
  private final Consumer firstFunction;
  private final Action secondFunction;

  /**
   * Constructor used to create {@link PairedOperator} instances.
   * @param upstream The upstream source
   * @param firstFunction The first function
   * @param secondFunction The second function
   */
  public PairedOperator(Observable upstream, Consumer firstFunction, Action secondFunction) {
    super(upstream);
    this.firstFunction = firstFunction;
    this.secondFunction = secondFunction;
  }

  @Override
  protected void subscribeActual(Observer observer) {
    // A new wrapper is built for every subscription, while both functions are shared by all
    // subscribers of this operator.
    source.subscribe(new DisposableLambdaObserver(observer, firstFunction, secondFunction));
  }
}
