package app.model;

/**
 * Options of one quote server connection (app.feed.ConnectionConfig); every server uses the defaults.
 */
public final class ConnectionOptions {
}
