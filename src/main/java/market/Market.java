package market;

/**
 * The market sessions that quote connections, subscriptions and charts are keyed by. Hong Kong,
 * the three US sessions (pre-market, core, post-market), and Shanghai and Shenzhen. The order is
 * the ordinal NssEventHandler maps regions by: 0 is HK, 1 and 2 the US pre and core sessions.
 * Names are the session keys the server and ProcessorConfig use (valueOf).
 */
public enum Market {
    HK,
    US_PRE,
    US_CORE,
    US_POST,
    SH,
    SZ
}
