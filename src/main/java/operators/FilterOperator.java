package operators;

/**
 * Filter out the data not matched predicates.
 *
 */
public final class FilterOperator extends UpstreamOperator {
  final i7.e_2 predicate;

  public FilterOperator(f7.b_2 source, i7.e_2 predicate) {
    super(source);
    this.predicate = predicate;
  }

  @Override
  public void m(f7.c_2 observer) {
    source.a(new FilterSubscriber(observer, predicate));
  }


  final static class FilterSubscriber extends m7.a_2 {
    final i7.e_2 predicate;

    FilterSubscriber(f7.c_2 observer, i7.e_2 predicate) {
      super(observer);
      this.predicate = predicate;
    }

    @Override
    public void d(Object item) {
      // Items are only tested while j is 0; otherwise null is passed on
      if (j == 0) {
        boolean filter;
        // A throwing predicate is passed to g, and this item is not forwarded.
        try {
          filter = predicate.test(item);
        } catch (Throwable e) {
          g(e);
          return;
        }
        // Items the predicate rejects are dropped with nothing sent downstream.
        if (filter) {
          f.d(item);
        }
      } else {
        f.d(null);
      }
    }
  }
}
