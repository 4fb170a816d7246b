package operators;

import java.util.Objects;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.internal.observers.BasicFuseableObserver;

/**
 * Applies the mapper function to each item.
 *
 */
public final class MapOperator extends UpstreamOperator {
  final Function mapper;

  public MapOperator(ObservableSource source, Function mapper) {
    super(source);
    this.mapper = mapper;
  }

  @Override
  public void subscribeActual(Observer observer) {
    source.subscribe(new MapSubscriber(observer, mapper));
  }


  final static class MapSubscriber extends BasicFuseableObserver {
    final Function mapper;

    MapSubscriber(Observer observer, Function mapper) {
      super(observer);
      this.mapper = mapper;
    }

    @Override
    public void onNext(Object item) {
      // Once done is true, items are ignored without calling the mapper.
      if (done) {
        return;
      }

      if (sourceMode != NONE) {
        downstream.onNext(null);
        return;
      }

      Object transfromed;
      try {
        transfromed = mapper.apply(item);
        // A null result is treated like a thrown exception and goes to fail, so this path never
        // forwards null.
        Objects.requireNonNull(transfromed, "The mapper function returned a null value.");
      } catch (Throwable ex) {
        fail(ex);
        return;
      }

      downstream.onNext(transfromed);
    }

    @Override
    public int requestFusion(int mode) {
      return transitiveBoundaryFusion(mode);
    }

    @Override
    public Object poll() throws Exception {
      Object t = qd.poll();
      return t != null ? Objects.requireNonNull(mapper.apply(t), "The mapper function returned a null value.") : null;
    }
  }
}
