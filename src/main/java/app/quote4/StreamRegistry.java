package app.quote4;

import f7.a_2;

import java.util.HashMap;
import java.util.Objects;

import services.AppServices;
import g7.b_2;
import market.Market;
import app.event.DataEvent;

/**
 * Tracks open subscriptions under "name|type" keys. Every stream built here, stored or not, is
 * also passed to relay.b.
 */
public final class StreamRegistry {
  public final a_2 service;
  public final g7.a_2 relay;
  // open subscriptions keyed by "name|type"
  public final HashMap streams;

  public StreamRegistry() {
    AppServices.initialize();
    this.service = app.shared.GlobalHolder.session.eventBus.observe(DataEvent.class);
    this.relay = new g7.a_2();
    this.streams = new HashMap();
  }

  /**
   * Registers the request with the session engine before subscribing. A repeat call with the same
   * name and type overwrites the map entry; the earlier stream is passed to a() first.
   */
  public final b_2 getOrCreateStream(final MessageHandler handler, final DataEvent request) {
    app.shared.GlobalHolder.session.eventBus.dispatch(request);
    b_2 previous = (b_2) streams.get(request.getName()+"|"+request.getType().toString());
    if (previous != null) {
      previous.a();
    }
    streams.put(request.getName()+"|"+request.getType().toString(), service.g(
                          r -> {
                            relay.b((b_2) r);
                          }
                  )
                  .k(
                          new StreamSubscriber(handler,request),
                          new IgnoreErrorConsumer()
                  ));
    b_2 stream = (b_2) streams.get(request.getName()+"|"+request.getType().toString());
    // Fails at once if the subscription call stored null.
    Objects.requireNonNull(stream);
    relay.b(stream);
    return (b_2) streams.get(request.getName()+"|"+request.getType().toString());
  }

  /**
   * Not stored in streams, so closeStream cannot reach it; the caller must keep the returned
   * stream.
   */
  public final b_2 buildStream(final Market market, final MessageHandler dispatcher) {
    return service.g(
            r -> {
              relay.b((b_2) r);
            }
    ).k(
            new MarketSubscriber(market, dispatcher),
            new IgnoreErrorConsumer()
    );
  }

  /**
   * Matches only entries whose type string equals market.toString(). Does nothing when no stream
   * is stored.
   */
  public final void closeStream(final String name, final Market market) {
    if(streams.get(name+"|"+market.toString())!=null && streams.get(name+"|"+market.toString())!=null){
      ((b_2)streams.get(name+"|"+market.toString())).a();
      streams.remove(name+"|"+market.toString());
      return;
    }
  }
}
