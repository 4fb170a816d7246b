/*
 * A HashMap, filled in its constructor, that maps the codes "60", "61", "62", "63" and "65" to
 * SymbolInfo entries, each wrapping a new handler or parser; each key is repeated as the first and
 * third SymbolInfo arguments.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.HkSseFlagParser;
import app.feed.handlers.SixtyFiveFeedHandler;
import app.feed.handlers.SixtyThreeFeedHandler;
import app.feed.handlers.SixtyTwoFeedHandler;
import app.feed.handlers.StockInfoParser;
import app.model2.SymbolInfo;

/**
 * Raw HashMap, so keys and values are untyped and readers must cast what they get out.
 */
public final class FuturesProviderMap extends HashMap {
    public FuturesProviderMap() {
        put("60", new SymbolInfo("60", "", "60", new StockInfoParser()));
        put("61", new SymbolInfo("61", "", "61", new HkSseFlagParser()));
        put("62", new SymbolInfo("62", "", "62", new SixtyTwoFeedHandler()));
        put("63", new SymbolInfo("63", "", "63", new SixtyThreeFeedHandler()));
        put("65", new SymbolInfo("65", "", "65", new SixtyFiveFeedHandler()));
    }
}
