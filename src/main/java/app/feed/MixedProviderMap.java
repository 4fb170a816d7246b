package app.feed;

import java.util.HashMap;

import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.SixtyFiveFeedHandler;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

/**
 * Reuses handler types "12" and "18" from ProviderMapB and "65" from FuturesProviderMap, each as a
 * new instance.
 */
public final class MixedProviderMap extends HashMap {
    public MixedProviderMap() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        put("65", new SymbolInfo("65", "", "65", new SixtyFiveFeedHandler()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
    }
}
