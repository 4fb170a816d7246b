package operators;

/**
 * Keeps a reference to the upstream source for use in operators.
 */
abstract class UpstreamOperator extends f7.a_2 {
  /**
   * Set once in the constructor; every subclass shown subscribes to it once per observer.
   */
  protected final f7.b_2 source;
  UpstreamOperator(f7.b_2 source) {
    this.source = source;
  }
}
