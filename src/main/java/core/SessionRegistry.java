package core;

import app.asa.AsaInitiator;
import app.quote4.DefaultFeedSource;
import app.quote4.QuoteSubscriptions;
import app.quote4.SessionController;
import app.quote4.StreamRegistry;
import login.LoginResponse;
import market.Market;

/**
 * The quote core's view of the feed's sessions (DefaultFeedSource): one SessionController per
 * market, created on first use, with the event and stream registries they share.
 */
public final class SessionRegistry {
    private static SessionRegistry instance;
    private final DefaultFeedSource feed = DefaultFeedSource.instance;
    private volatile LoginResponse loginResponse;

    private SessionRegistry() {
    }

    public static synchronized SessionRegistry getInstance() {
        if (instance == null) {
            instance = new SessionRegistry();
        }
        return instance;
    }

    /** The last login the quote login server answered (LoginEventHandler), or null. */
    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /** The registry's sessions; the registry answers for them itself. */
    public SessionRegistry getSessions() {
        return this;
    }

    /** Session, login and connection events of every market. */
    public QuoteSubscriptions getEventRegistry() {
        return feed.subscriptions;
    }

    /** Open data streams, keyed by subscriber name and market. */
    public StreamRegistry getStreamRegistry() {
        return feed.streamRegistry;
    }

    /** Creates the market's session unless it has one (it registers itself with the feed). */
    public synchronized void registerMarket(Market market) {
        if (feed.getSessionController(market) == null) {
            SessionController session = new SessionController(market, feed, new AsaInitiator(market), false);
            session.attachEvents();
        }
    }

    public SessionController getSession(Market market) {
        return feed.getSessionController(market);
    }

    public SessionController findSession(Market market) {
        return feed.getSessionController(market);
    }

    public boolean hasSession(Market market) {
        return feed.getSessionController(market) != null;
    }

    /** Closes every session's connection; with remove set, the feed forgets the sessions too. */
    public void disconnectAll(boolean remove) {
        for (Market market : Market.values()) {
            SessionController session = feed.getSessionController(market);
            if (session != null) {
                session.destroy();
            }
        }
        if (remove) {
            feed.close();
        }
    }

    /** The core lets go of the registry; the next getInstance makes a new one. */
    public void release() {
        synchronized (SessionRegistry.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
