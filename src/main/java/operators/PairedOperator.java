package operators;

/**
 * Subscribes to the upstream source with a subscriber built from two given functions.
 */
public final class PairedOperator extends UpstreamOperator {
  private final i7.b_2 firstFunction;
  private final i7.a_2 secondFunction;

  /**
   * Constructor used to create {@link PairedOperator} instances.
   * @param upstream The upstream source
   * @param firstFunction The first function
   * @param secondFunction The second function
   */
  public PairedOperator(f7.a_2 upstream, i7.b_2 firstFunction, i7.a_2 secondFunction) {
    super(upstream);
    this.firstFunction = firstFunction;
    this.secondFunction = secondFunction;
  }

  @Override
  protected void m(f7.c_2 observer) {
    // A new wrapper is built for every subscription, while both functions are shared by all
    // subscribers of this operator.
    source.a(new m7.b_2(observer, firstFunction, secondFunction));
  }
}
