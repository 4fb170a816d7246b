/*
 * Maps codes "12", "87", "18", "89" and "90" to SymbolInfo entries. For "87", "89" and "90" the
 * third argument carries a "US" suffix instead of repeating the key, so code lookups must not
 * expect the two to match.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.EightyNineUsFeedHandler;
import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.IdListParser;
import app.feed.handlers.NinetyUsFeedHandler;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

public final class UsProviderMap extends HashMap {
    public UsProviderMap() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        put("87", new SymbolInfo("87", "", "87US", new IdListParser()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
        put("89", new SymbolInfo("89", "", "89US", new EightyNineUsFeedHandler()));
        put("90", new SymbolInfo("90", "", "90US", new NinetyUsFeedHandler()));
    }
}
