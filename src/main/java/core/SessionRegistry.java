package core;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import app.asa.AsaInitiator;
import app.quote4.QuoteSubscriptions;
import app.quote4.SessionController;
import app.quote4.StreamRegistry;
import market.Market;

/**
 * The quote sessions of the process, one SessionController per market, with the event and stream
 * registries they share.
 */
public final class SessionRegistry {
    private static SessionRegistry instance;

    /** Session, login and connection events of every market. */
    public final QuoteSubscriptions subscriptions;
    /** Open data streams, keyed by subscriber name and market. */
    public final StreamRegistry streamRegistry;
    /** Proxy for the quote connections; null connects directly. */
    public Proxy proxy;
    /** Whether the sessions may connect. */
    public boolean enabled = true;
    private final Map<Market, SessionController> sessions = new HashMap<>();

    private SessionRegistry() {
        this.subscriptions = new QuoteSubscriptions();
        this.streamRegistry = new StreamRegistry();
    }

    public static synchronized SessionRegistry getInstance() {
        if (instance == null) {
            instance = new SessionRegistry();
        }
        return instance;
    }

    /** The registry's sessions; the registry answers for them itself. */
    public SessionRegistry getSessions() {
        return this;
    }

    public QuoteSubscriptions getEventRegistry() {
        return subscriptions;
    }

    public StreamRegistry getStreamRegistry() {
        return streamRegistry;
    }

    /** Creates the market's session unless it has one; its events are attached at once. */
    public synchronized void registerMarket(Market market) {
        if (!sessions.containsKey(market)) {
            SessionController session = new SessionController(market, this, new AsaInitiator(market), false);
            sessions.put(market, session);
            session.attachEvents();
        }
    }

    public synchronized SessionController getSession(Market market) {
        return sessions.get(market);
    }

    public SessionController getSessionController(Market market) {
        return getSession(market);
    }

    public SessionController findSession(Market market) {
        return getSession(market);
    }

    public synchronized boolean hasSession(Market market) {
        return sessions.containsKey(market);
    }

    /** Closes every session's connection; with remove set, the sessions are dropped too. */
    public void disconnectAll(boolean remove) {
        Map<Market, SessionController> all;
        synchronized (this) {
            all = new HashMap<>(sessions);
            if (remove) {
                sessions.clear();
            }
        }
        for (SessionController session : all.values()) {
            session.destroy();
        }
    }

    /** Ends the shared subscriptions; the registry is made anew on the next getInstance. */
    public void release() {
        subscriptions.subscriptions.a();
        synchronized (SessionRegistry.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
