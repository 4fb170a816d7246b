package session;

/**
 * The quote login session's own cache, cleared when a quote login completes (AuthenticationUtils
 * .clearSession) and at logout. It is not the trade session's values (app.login.SessionStore): the
 * quote login completes just after a trade login stored its session id and trade date there. Its only
 * caller is clear(), and nothing in the tree stores into it, so it holds nothing yet.
 */
public final class SessionCache {

    private SessionCache() {
    }

    /** Forgets what the quote session cached. */
    public static void clear() {
    }
}
