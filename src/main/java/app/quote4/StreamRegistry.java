package app.quote4;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Objects;

import services.AppServices;
import market.Market;
import app.event.DataEvent;

/**
 * Tracks open subscriptions under "name|type" keys. Every stream built here, stored or not, is
 * also passed to relay.add.
 */
public final class StreamRegistry {
  public final Observable<Object> service;
  public final CompositeDisposable relay;
  // open subscriptions keyed by "name|type"
  public final HashMap streams;

  public StreamRegistry() {
    AppServices.initialize();
    this.service = app.shared.GlobalHolder.session.eventBus.observe(DataEvent.class);
    this.relay = new CompositeDisposable();
    this.streams = new HashMap();
  }

  /**
   * Registers the request with the session engine before subscribing. A repeat call with the same
   * name and type overwrites the map entry; the earlier stream is disposed first.
   */
  public final Disposable getOrCreateStream(final MessageHandler handler, final DataEvent request) {
    app.shared.GlobalHolder.session.eventBus.dispatch(request);
    Disposable previous = (Disposable) streams.get(request.getName()+"|"+request.getType().toString());
    if (previous != null) {
      previous.dispose();
    }
    streams.put(request.getName()+"|"+request.getType().toString(), service.doOnSubscribe(
                          r -> {
                            relay.add(r);
                          }
                  )
                  .subscribe(
                          new StreamSubscriber(handler,request),
                          new IgnoreErrorConsumer()
                  ));
    Disposable stream = (Disposable) streams.get(request.getName()+"|"+request.getType().toString());
    // Fails at once if the subscription call stored null.
    Objects.requireNonNull(stream);
    relay.add(stream);
    return (Disposable) streams.get(request.getName()+"|"+request.getType().toString());
  }

  /**
   * Not stored in streams, so closeStream cannot reach it; the caller must keep the returned
   * stream.
   */
  public final Disposable buildStream(final Market market, final MessageHandler dispatcher) {
    return service.doOnSubscribe(
            r -> {
              relay.add(r);
            }
    ).subscribe(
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
      ((Disposable)streams.get(name+"|"+market.toString())).dispose();
      streams.remove(name+"|"+market.toString());
      return;
    }
  }
}
