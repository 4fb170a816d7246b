package app.session;

/**
 * Base of the classes that hold a quote session's shared tables and helpers as statics
 * (app.feed.DefaultSessionSettings, app.market.IntervalUtils).
 */
public abstract class SessionBase {
}
