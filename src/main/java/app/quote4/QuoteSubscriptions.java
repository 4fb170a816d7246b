package app.quote4;

import services.AppServices;
import app.event.LoginEvent;
import app.event.ResultEvent;
import app.event.SessionEvent;
import market.Market;
import app.quote3.CoreEventDispatcher;
import app.shared.AppState;
import app.shared.GlobalHolder;
import f7.a_2;

/**
 * Holds one stream per event type taken from the session event bus, plus one shared container that
 * every subscription handle is passed to as it is created.
 */
public final class QuoteSubscriptions {
    
    public final g7.a_2 subscriptions;

    public final a_2 tickerService;    // ResultEvent
    public final a_2 tradeService;     // LoginEvent
    public final a_2 depthService;     // SessionEvent
    
    public QuoteSubscriptions() {
        AppServices.initialize();
        AppServices.initialize();
        AppServices.initialize();
        AppState state = GlobalHolder.session;
        // Each stream is observed once here; every subscribe method below attaches a new consumer
        // to one of these three fields.
        this.tickerService = state.eventBus.observe(ResultEvent.class);
        this.tradeService = state.eventBus.observe(LoginEvent.class);
        this.depthService = state.eventBus.observe(SessionEvent.class);
        this.subscriptions = new g7.a_2();
    }
    
    /**
     * Goes onto the same session bus whose SessionEvent stream depthService observes.
     */
    public static void registerSessionEvent(SessionEvent event) {
        GlobalHolder.session.eventBus.dispatch(event);
    }
    
    /**
     * Goes onto the same session bus whose ResultEvent stream tickerService observes.
     */
    public static void registerResultEvent(ResultEvent event) {
        GlobalHolder.session.eventBus.dispatch(event);
    }
    
    public final g7.b_2 subscribeTicker(QuoteResultListener contract) {
        return tickerService.g(disposable -> subscriptions.b((g7.b_2) disposable)).k(new EventForwarder(contract), new IgnoreErrorConsumer());
    }
    
    public final g7.b_2 subscribeTrades(QuoteFilteredListener contract) {
        return tradeService.g(disposable -> subscriptions.b((g7.b_2) disposable)).k(new ResultForwarder(contract), new DiscardErrorConsumer());
    }
    
    public final g7.b_2 subscribeDepth(Market market, CoreEventDispatcher consumer) {
        return depthService.g(disposable -> subscriptions.b((g7.b_2) disposable)).k(new MatchingEventConsumer(market, consumer), new IgnoreThrowableConsumer());
    }
    
    /**
     * Index consumers attach to tradeService, the LoginEvent stream, the same one subscribeTrades
     * uses.
     */
    public final g7.b_2 subscribeIndex(Market market, LoginEventHandler consumer) {
        return tradeService.g(disposable -> subscriptions.b((g7.b_2) disposable)).k(new MarketFilterConsumer(market, consumer), new ThrowableDiscardConsumer());
    }
    
    /**
     * Order consumers attach to tickerService, the ResultEvent stream, shared with
     * subscribeTicker.
     */
    public final g7.b_2 subscribeOrders(Market market, ConnectionEventHandler consumer) {
        return tickerService.g(disposable -> subscriptions.b((g7.b_2) disposable)).k(new MatchingEventHandler(market, consumer), new ThrowableConsumer());
    }
}
