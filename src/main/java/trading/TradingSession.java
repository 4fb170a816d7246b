package trading;

/**
 * The US trading sessions a quote or chart shows: all of them, the core session, the pre-market
 * session or the post-market session.
 */
public enum TradingSession {
    ALL,
    CORE,
    PRE_MARKET,
    US_POST
}
