package operators;

import java.util.Objects;

/**
 * Applies the mapper function to each item.
 *
 */
public final class MapOperator extends UpstreamOperator {
  final i7.c_2 mapper;

  public MapOperator(f7.b_2 source, i7.c_2 mapper) {
    super(source);
    this.mapper = mapper;
  }

  @Override
  public void m(f7.c_2 observer) {
    source.a(new MapSubscriber(observer, mapper));
  }


  final static class MapSubscriber extends m7.a_2 {
    final i7.c_2 mapper;

    MapSubscriber(f7.c_2 observer, i7.c_2 mapper) {
      super(observer);
      this.mapper = mapper;
    }

    @Override
    public void d(Object item) {
      // Once i is true, items are ignored without calling the mapper.
      if (i) {
        return;
      }

      if (j != 0) {
        f.d(null);
        return;
      }

      Object transfromed;
      try {
        transfromed = mapper.apply(item);
        // A null result is treated like a thrown exception and goes to g, so this path never
        // forwards null.
        Objects.requireNonNull(transfromed, "The mapper function returned a null value.");
      } catch (Throwable ex) {
        g(ex);
        return;
      }

      f.d(transfromed);
    }
  }
}
