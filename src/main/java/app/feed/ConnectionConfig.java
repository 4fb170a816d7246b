/*
 * Bundles the endpoint pair, options, topic map, security flag, market code and time zone of one
 * feed connection, plus a mutable request counter. ServerConfigs builds its static instances from
 * this class.
 */
package app.feed;

import java.util.HashMap;

import app.model.NamePair;
import app.model.ConnectionOptions;

public final class ConnectionConfig {
    public final NamePair endpoint;
    public final ConnectionOptions options;
    @SuppressWarnings("unchecked")
    public final HashMap topicMap;
    public final boolean secure;
    public final String market;
    public final String timeZone;
    /** Sequence number of the next request line sent on this connection. */
    public int requestCounter = 1;

    @SuppressWarnings("unchecked")
    public ConnectionConfig(NamePair endpoint,
                     ConnectionOptions options,
                     HashMap topicMap,
                     boolean secure,
                     String market,
                     String timeZone) {
        // Arguments are stored by reference, so the topic map passed in stays shared with whoever
        // built it. Because ServerConfigs holds its configs as statics, every user of one config
        // also shares its requestCounter.
        this.endpoint = endpoint;
        this.options = options;
        this.topicMap = topicMap;
        this.secure = secure;
        this.market = market;
        this.timeZone = timeZone;
    }
}
