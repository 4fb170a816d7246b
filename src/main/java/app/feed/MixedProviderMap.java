/*
 * Maps seven codes to SymbolInfo entries, each wrapping one handler or parser, with the key
 * repeated as the first and third arguments. The map is filled in full by its constructor and has
 * no other behavior. HkSourceConfigs uses it as the provider map of hkSourceDefault.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.ExchangeFlagParser;
import app.feed.handlers.FuturesContractParser;
import app.feed.handlers.LongListParser;
import app.feed.handlers.SeventyFeedHandler;
import app.feed.handlers.SixtyFiveFeedHandler;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

/**
 * Reuses handler types "12" and "18" from ProviderMapB and "65" from FuturesProviderMap, each as a
 * new instance, plus the HK provider codes "70", "71", "73" and "75".
 */
public final class MixedProviderMap extends HashMap {
    /**
     * Every key here is distinct, so no put replaces an earlier one, and the order of the puts has
     * no effect on HashMap lookups.
     */
    public MixedProviderMap() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        put("65", new SymbolInfo("65", "", "65", new SixtyFiveFeedHandler()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
        put("70", new SymbolInfo("70", "", "70", new SeventyFeedHandler()));
        put("71", new SymbolInfo("71", "", "71", new ExchangeFlagParser()));
        put("73", new SymbolInfo("73", "", "73", new FuturesContractParser()));
        put("75", new SymbolInfo("75", "", "75", new LongListParser()));
    }
}
