/*
 * Maps codes "12", "17" and "18" to SymbolInfo entries, each with a new handler; HkSourceConfigs
 * uses it for hkSource108, whose field id list also names "17".
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.SeventeenFeedHandler;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

public final class ProviderMapB extends HashMap {
    public ProviderMapB() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        put("17", new SymbolInfo("17", "", "17", new SeventeenFeedHandler()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
    }
}
