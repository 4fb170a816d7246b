package app.quote4;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import market.Market;

/**
 * The quote feed of the process: the subscriptions and stream registry the market sessions share,
 * the proxy their connections use, and the session controller of each market. While enabled is
 * set the feed is paused (connections drop their frames and do not reconnect).
 */
public final class DefaultFeedSource {

    /** The one feed. */
    public static final DefaultFeedSource instance = new DefaultFeedSource();

    public final QuoteSubscriptions subscriptions = new QuoteSubscriptions();
    public final StreamRegistry streamRegistry = new StreamRegistry();
    public Proxy proxy = Proxy.NO_PROXY;
    public volatile boolean enabled;

    private final Map<Market, SessionController> sessions = new HashMap<>();
    private final List<Market> loggedIn = new ArrayList<>();

    private DefaultFeedSource() {
    }

    /** Keeps the market's session controller. */
    public synchronized void register(SessionController session) {
        sessions.put(session.market, session);
    }

    /** The market's session controller, or null before one was made. */
    public synchronized SessionController getSessionController(Market market) {
        return sessions.get(market);
    }

    /** The market's login succeeded. */
    public synchronized void onLoginSuccess(Market market) {
        if (!loggedIn.contains(market)) {
            loggedIn.add(market);
        }
    }

    public synchronized boolean isLoggedIn(Market market) {
        return loggedIn.contains(market);
    }

    /** Forgets the sessions and logins (every connection is being closed). */
    public synchronized void close() {
        sessions.clear();
        loggedIn.clear();
    }
}
