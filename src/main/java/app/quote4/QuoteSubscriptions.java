/*
 * Wraps the session event bus in three RxJava streams, each filtered by event class, and lets
 * callers attach listeners to them. Each subscribe method wraps its listener in a forwarding
 * consumer paired with an error consumer, and records the subscription in one shared
 * CompositeDisposable. Two static helpers dispatch events onto the same bus that the streams
 * observe.
 */
package app.quote4;

import services.AppServices;
import app.event.LoginEvent;
import app.event.ResultEvent;
import app.event.SessionEvent;
import market.Market;
import app.quote3.CoreEventDispatcher;
import app.shared.AppState;
import app.shared.GlobalHolder;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class QuoteSubscriptions {
    
    public final CompositeDisposable subscriptions;

    public final Observable<Object> tickerService;    // ResultEvent
    public final Observable<Object> tradeService;     // LoginEvent
    public final Observable<Object> depthService;     // SessionEvent
    
    /**
     * AppServices.initialize is called before GlobalHolder.session is read. The three streams are
     * built once here and reused by every subscribe call on this instance.
     */
    public QuoteSubscriptions() {
        AppServices.initialize();
        AppServices.initialize();
        AppServices.initialize();
        AppState state = GlobalHolder.session;
        this.tickerService = state.eventBus.observe(ResultEvent.class);
        this.tradeService = state.eventBus.observe(LoginEvent.class);
        this.depthService = state.eventBus.observe(SessionEvent.class);
        this.subscriptions = new CompositeDisposable();
    }
    
    public static void registerSessionEvent(SessionEvent event) {
        GlobalHolder.session.eventBus.dispatch(event);
    }
    
    public static void registerResultEvent(ResultEvent event) {
        GlobalHolder.session.eventBus.dispatch(event);
    }
    
    public final Disposable subscribeTicker(QuoteResultListener contract) {
        // doOnSubscribe adds each new subscription's Disposable to subscriptions, so disposing
        // that composite cancels every listener registered through this instance. The returned
        // Disposable cancels only this one.
        return tickerService.doOnSubscribe(disposable -> subscriptions.add(disposable)).subscribe(new EventForwarder(contract), new IgnoreErrorConsumer());
    }
    
    public final Disposable subscribeTrades(QuoteFilteredListener contract) {
        return tradeService.doOnSubscribe(disposable -> subscriptions.add(disposable)).subscribe(new ResultForwarder(contract), new DiscardErrorConsumer());
    }
    
    public final Disposable subscribeDepth(Market market, CoreEventDispatcher consumer) {
        return depthService.doOnSubscribe(disposable -> subscriptions.add(disposable)).subscribe(new MatchingEventConsumer(market, consumer), new IgnoreThrowableConsumer());
    }
    
    public final Disposable subscribeIndex(Market market, LoginEventHandler consumer) {
        // subscribeIndex shares tradeService with subscribeTrades, and subscribeOrders shares
        // tickerService with subscribeTicker. Each pair therefore receives the same events and
        // differs only in its consumer wrapper and the market passed to it.
        return tradeService.doOnSubscribe(disposable -> subscriptions.add(disposable)).subscribe(new MarketFilterConsumer(market, consumer), new ThrowableDiscardConsumer());
    }
    
    public final Disposable subscribeOrders(Market market, ConnectionEventHandler consumer) {
        return tickerService.doOnSubscribe(disposable -> subscriptions.add(disposable)).subscribe(new MatchingEventHandler(market, consumer), new ThrowableConsumer());
    }
}
