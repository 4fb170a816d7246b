package operators;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.observers.BasicFuseableObserver;

/**
 * Filter out the data not matched predicates.
 *
 */
public final class FilterOperator extends UpstreamOperator {
  final Predicate predicate;

  public FilterOperator(ObservableSource source, Predicate predicate) {
    super(source);
    this.predicate = predicate;
  }

  @Override
  public void subscribeActual(Observer observer) {
    source.subscribe(new FilterSubscriber(observer, predicate));
  }


  final static class FilterSubscriber extends BasicFuseableObserver {
    final Predicate predicate;

    FilterSubscriber(Observer observer, Predicate predicate) {
      super(observer);
      this.predicate = predicate;
    }

    @Override
    public void onNext(Object item) {
      // Items are only tested while sourceMode is NONE; otherwise null is passed on
      if (sourceMode == NONE) {
        boolean filter;
        // A throwing predicate is passed to fail, and this item is not forwarded.
        try {
          filter = predicate.test(item);
        } catch (Throwable e) {
          fail(e);
          return;
        }
        // Items the predicate rejects are dropped with nothing sent downstream.
        if (filter) {
          downstream.onNext(item);
        }
      } else {
        downstream.onNext(null);
      }
    }

    @Override
    public int requestFusion(int mode) {
      return transitiveBoundaryFusion(mode);
    }

    @Override
    public Object poll() throws Exception {
      for (;;) {
        Object v = qd.poll();
        if (v == null || predicate.test(v)) {
          return v;
        }
      }
    }
  }
}
